/*
 * Shows a driver's event summary as animated dials for speeding, acceleration, braking, cornering
 * and idling, each with an event count, and opens a per-event selector when a dial is tapped.
 * onCreateView inflates the layout, binds every view and builds the dials. onResume picks the
 * layout for the customer type and requests the summary. parseSuccess parses the response into
 * driverSummary and then runs ProcessSummary on the UI thread, which writes scores and counts into
 * the dials. The lateinit views are bound in onCreateView, so onResume and ProcessSummary must
 * only run after it.
 */
package com.ixlavio.kinesis.views.fragments

import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.ixlavio.kinesis.R
import com.ixlavio.kinesis.animations.AnimatedCircle
import com.ixlavio.kinesis.baseclasses.BaseDatePickerFragment
import com.ixlavio.kinesis.constants.Fragments
import com.ixlavio.kinesis.constants.NetworkCalls
import com.ixlavio.kinesis.extensions.fsSend
import com.ixlavio.kinesis.extensions.fsShow
import com.ixlavio.kinesis.helpermethods.EventScoreToColour
import com.ixlavio.kinesis.helpermethods.EventScoreToColourObject
import com.ixlavio.kinesis.helpermethods.GetIdlingScore
import com.ixlavio.kinesis.helpermethods.convertToInt
import com.ixlavio.kinesis.models.performance.EventSummary

class DriverPerformanceBreakdownFragment : BaseDatePickerFragment() {


    /**
     * Count labels beside each dial; touching any lateinit view before onCreateView throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var speedText: TextView
    private lateinit var accelerationText: TextView
    private lateinit var brakingText: TextView
    private lateinit var idlingText: TextView
    private lateinit var corneringText: TextView

    private lateinit var speedCircle: AnimatedCircle
    private lateinit var accelerationCircle: AnimatedCircle
    private lateinit var brakingCircle: AnimatedCircle
    private lateinit var idlingBar: LinearLayout
    private lateinit var idlingBarButton: LinearLayout
    private lateinit var idlingBarText: TextView
    private lateinit var idlingBarTitle: TextView
    private lateinit var idlingCircle: AnimatedCircle
    private lateinit var corneringCircle: AnimatedCircle

    private var totalEvents: TextView? = null
    private var companyScore: TextView? = null
    private var continueButton: TextView? = null


    /**
     * Containers shown or hidden in onResume, depending on whether the customer is a core
     * customer.
     */
    private lateinit var corneringView:    LinearLayout
    private lateinit var  idlingView:  LinearLayout


    /**
     * Size argument passed to all five AnimatedCircle constructors, so every dial shares it.
     */
    private var circleSize = 140


    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {

        // The date picker set up next is attached to the freshly inflated view, so the base setup
        // and inflation must come first.
        super.onCreateView(inflater, container, savedInstanceState)
        val view = inflater.inflate(R.layout.fragment_driver_performance_breakdown, container, false) as LinearLayout

        // we must add the date picker
        SetUpDatePicker(view)


        totalEvents = view.findViewById(R.id.number_of_events)
        companyScore = view.findViewById(R.id.companyScore)


        // findViewById may return null here, which is why addView below uses safe calls; a missing
        // container just leaves its dial unattached.
        val speedLayout = view.findViewById<LinearLayout>(R.id.speeding_view)
        val accelerationLayout = view.findViewById<LinearLayout>(R.id.acceleration_view)
        val brakingLayout = view.findViewById<LinearLayout>(R.id.braking_view)
        val IdlingLayout = view.findViewById<LinearLayout>(com.ixlavio.fueltrace.R.id.idling_view)
        val corneringLayout = view.findViewById<LinearLayout>(R.id.cornering_view)

        // setup the title on every view

        view.findViewById<TextView>(com.ixlavio.kinesis.R.id.title_1).fsShow()
        view.findViewById<TextView>(com.ixlavio.kinesis.R.id.title_2).fsShow()
        view.findViewById<TextView>(com.ixlavio.kinesis.R.id.title_3).fsShow()
        view.findViewById<TextView>(com.ixlavio.kinesis.R.id.title_4).fsShow()
        view.findViewById<LinearLayout>(com.ixlavio.kinesis.R.id.idling_view).fsShow()


        // hide/show number of events
        view.findViewById<TextView>(com.ixlavio.kinesis.R.id.speeding_number_of_events).fsShow()
        view.findViewById<TextView>(R.id.idling_number_of_events).fsShow()
        view.findViewById<TextView>(R.id.acceleration_number_of_events).fsShow()
        view.findViewById<TextView>(R.id.braking_number_of_events).fsShow()
        view.findViewById<TextView>(R.id.cornering_number_of_events).fsShow()


        corneringView = view.findViewById(R.id.corneringlayout)
        idlingView = view.findViewById(R.id.idlinglayout)
        idlingBarButton = view.findViewById(R.id.idle_bar_play_button)
        idlingBar = view.findViewById(R.id.idle_bar)

        // assign texts
        speedText = view.findViewById(com.ixlavio.fueltrace.R.id.speeding_number_of_events)
        accelerationText = view.findViewById(com.ixlavio.fueltrace.R.id.acceleration_number_of_events)
        brakingText = view.findViewById(com.ixlavio.fueltrace.R.id.braking_number_of_events)
        corneringText = view.findViewById(com.ixlavio.fueltrace.R.id.cornering_number_of_events)
        idlingText = view.findViewById(R.id.idletext)
        idlingBarText = view.findViewById(R.id.idling_time_text)
        idlingBarTitle = view.findViewById(R.id.idling_time_bar_title)

        // setup speeding shape
        speedCircle = AnimatedCircle(context, circleSize, 3, true)

        speedLayout?.addView(speedCircle, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)

        // setup acceleration shape
        accelerationCircle = AnimatedCircle(context, circleSize, 3, true)
        accelerationLayout?.addView(accelerationCircle, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)

        // Setup braking shape
        brakingCircle = AnimatedCircle(context, circleSize, 3, true)
        brakingLayout?.addView(brakingCircle, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)


        // Setup Idling shape
        idlingCircle = AnimatedCircle(context, circleSize, 3, true)
        IdlingLayout?.addView(idlingCircle, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        // The idle dial is drawn once without animation in the idle_dial colour; Color.BLUE is
        // used if the fragment has no context.
        idlingCircle.DontAnimateIt(360, context?.let { ContextCompat.getColor(it, R.color.idle_dial) } ?: Color.BLUE, 0)
        // A tap is recorded through fsSend with this fragment's ID and then opens the idling
        // selector as type 11.
        idlingCircle.setOnClickListener {

            it?.fsSend(this.fragmentID,"Idle")

            SelectDial(11)


        }


        // The idle bar button leads to the same idling selector as the idle dial, but sends no
        // fsSend event.
        idlingBarButton.setOnClickListener {

            this.SelectDial(11)
        }


        // Setup Cornering shape
        corneringCircle = AnimatedCircle(context, circleSize, 3, true)
        corneringLayout?.addView(corneringCircle, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)

        // Font size is applied after construction, the same for all five dials.
        speedCircle.FontSize(25F)
        accelerationCircle.FontSize(25F)
        brakingCircle.FontSize(25F)
        idlingCircle.FontSize(25F)
        corneringCircle.FontSize(25F)

        speedCircle.setOnClickListener {

            it?.fsSend(this.fragmentID,"Speed")

            SelectDial(13)

        }

        accelerationCircle.setOnClickListener {

            it?.fsSend( this.fragmentID,"Acceleration")


            SelectDial(51)

        }


        brakingCircle.setOnClickListener {

            it?.fsSend( this.fragmentID,"Brake")


            SelectDial(52)

        }

        return view
    }

    // event types: 11 idling, 13 speeding, 51 acceleration, 52 braking, 99 cornering
    private fun SelectDial(type: Int) {

        performance.currentSelectedEventType = type

        if(type == 11 ) {

            performance.currentColours = EventScoreToColourObject(-1)

            NavigateTo(Fragments.Driver_Performance_Idling_Item_Selector)
        }

        else {

            NavigateTo(Fragments.Driver_Performance_Event_Selector)

        }
    }

    private fun SelectSpeedingBreakdown() {


    }


    /**
     * shows the cornering dial and idle bar for core customers, the idle dial otherwise, then reloads the summary
     * */
    override fun onResume() {

        super.onResume()

        // Rechecked on every resume, so the layout follows the customer type each time the
        // fragment returns to the foreground.
        if(core.IsCoreCustomer()) {

            corneringView.visibility = View.VISIBLE

            idlingView.visibility = View.GONE
            idlingBar.visibility = View.VISIBLE
            dateBar?.visibility = View.GONE



            // Only core customers get a cornering tap handler; each resume replaces the previous
            // listener rather than stacking another.
            corneringCircle.setOnClickListener {


                it?.fsSend( this.fragmentID,"Cornering")

                SelectDial(99)

            }



        }
        else {
            corneringView.visibility = View.GONE

            idlingView.visibility = View.VISIBLE

            idlingBar.visibility = View.GONE
            dateBar?.visibility = View.VISIBLE


        }


        // The summary is reloaded on every resume, not only on first display.
        CallDriverBreakdowns()

    }


    /**
     * requests the driver event summary
     * */

    fun CallDriverBreakdowns() {

        CallDriverSummary()
    }

    override fun parseSuccess(response: String) {

        // Only Get_Event_Summary responses are handled here; any other call that ends in this
        // fragment is logged and otherwise ignored.
        super.parseSuccess(response)

        log.LogLongEntry(response)

        if( networkCall == NetworkCalls.Get_Event_Summary) {

            try{

                driverSummary = gson.fromJson(response, EventSummary::class.java)

            }
            catch(excp: Exception) {

                excp.message?.let { log.LogError(it) }
                // An empty EventSummary replaces a response that cannot be parsed, so
                // ProcessSummary still runs with default values.
                driverSummary = EventSummary()


            }

            // The views can only be updated on the UI thread; if the fragment has no activity, the
            // update is skipped.
            activity?.runOnUiThread {

                this.ProcessSummary()

            }
        }
    }


    override fun ProcessSummary() {

        val average = driverSummary.average

        val total = driverSummary.total

        // Counts become strings by concatenation, e.g. 0 becomes "0", which processDial compares
        // to decide whether the dial is enabled.
        this.processDial(
            average.speedingScore, speedCircle, speedText,
            "" + total.speeding_events )

        this.processDial(
            average.acceleratingScore, accelerationCircle, accelerationText,
            "" + total.acceleration_events )

        this.processDial(
            average.brakingScore, brakingCircle, brakingText,
            "" + total.braking_events )


        // Mirrors the onResume branch: core customers fill the cornering dial and idle bar, all
        // others fill the idle dial.
        if(core.IsCoreCustomer()) {

            this.processDial(
                average.corneringScore, corneringCircle, corneringText,
                "" +  total.cornering_events )

            processIdleBar(total.idlingDuration)
        }

        else {

            this.processIdleDial(total.idlingDuration, idlingCircle)

        }

    }

    /**
     * Does nothing when mActivity is null. The score string picks the colour through convertToInt,
     * falling back to 0 when it is not a number, e.g. "abc" is coloured as 0. An event count of
     * "0" disables the dial and hides its button, while "12" enables it and sets the label to 12.
     */
    fun processDial(value: String, dial: AnimatedCircle, text: TextView, events: String) {

        mActivity?.let {

            dial.UpdatePercentageCircle(value, EventScoreToColour(it, convertToInt(value, 0)), value, "", 0)

            dial.isEnabled = events != "0"

            dial.HideButton(events == "0")

            text.text = events
        }

    }


    fun processIdleDial(value: Int, dial: AnimatedCircle) {


        // The title is chosen by the length of the formatted string: "00:00" is five characters
        // and gets wrd_idle, while any longer result switches to wrd_idle_hours.
        val idleScore = GetIdlingScore("$value")

        if ( idleScore.length > 5 ) {
            idlingText.setText(R.string.wrd_idle_hours)
        }
        else {
            idlingText.setText(R.string.wrd_idle)
        }

        log.Log("Idle score: " + value.toString()  + " .... " + idleScore)


        // A zero idle time of "00:00" disables the dial and hides its button, like a zero event
        // count in processDial.
        dial.isEnabled = idleScore != "00:00"

        dial.HideButton(idleScore == "00:00")

        dial.UpdateScore(idleScore)

        // The idle bar label is also updated here, even though the bar is hidden for customers who
        // use the idle dial.
        idlingBarText.text = idleScore

    }


    /**
     * Bar version of processIdleDial for core customers: same title rule, but "00:00" greys the
     * play button to half opacity and disables it instead of hiding anything.
     */
    fun processIdleBar(value: Int) {

        val idleScore = GetIdlingScore("$value")
        if ( idleScore.length > 5 ) {
            idlingBarTitle.setText(R.string.wrd_idle_hours)
        }
        else {
            idlingBarTitle.setText(R.string.wrd_idle)
        }

        if(idleScore == "00:00") {

            idlingBarButton.alpha = 0.5F

            idlingBarButton.isEnabled = false
        }
        else {
            idlingBarButton.alpha = 1.0F
            idlingBarButton.isEnabled = true
        }

        idlingBarText.text = idleScore

    }

    /**
     * Refreshes the summary the same way onResume does, without changing any visibility.
     */
    override fun UpdateFragment() {

        CallDriverBreakdowns()
    }

    companion object {

        /**
         * The fragment ID is set on the field and its ordinal is also put under "index" in the
         * arguments bundle, which Android keeps when it recreates the fragment.
         */
        fun newInstance(index: Fragments): DriverPerformanceBreakdownFragment {


            val frag = DriverPerformanceBreakdownFragment()
            frag.fragmentID = index

            val b = Bundle()


            b.putInt("index", index.ordinal)
            frag.arguments = b
            return frag
        }
    }


}
