/*
 * Shows the speeding score for the period chosen through the inherited date picker, as an animated
 * dial with the number of speeding events beside it. onResume dims the "view events" link and
 * requests the driver summary. parseSuccess decodes a Get_Event_Summary reply into driverSummary,
 * falling back to a new EventSummary if decoding throws, and then runs ProcessSummary on the UI
 * thread. ProcessSummary passes the average speeding score and the total speeding count to
 * processDial. processDial colours the dial and turns the link on only when the count is not "0".
 */
package com.ixlavio.kinesis.views.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import com.ixlavio.kinesis.R
import com.ixlavio.kinesis.animations.AnimatedCircle
import com.ixlavio.kinesis.baseclasses.BaseDatePickerFragment
import com.ixlavio.kinesis.constants.Fragments
import com.ixlavio.kinesis.constants.NetworkCalls
import com.ixlavio.kinesis.extensions.fsSend
import com.ixlavio.kinesis.extensions.fsShow
import com.ixlavio.kinesis.helpermethods.EventScoreToColour
import com.ixlavio.kinesis.helpermethods.convertToInt
import com.ixlavio.kinesis.models.performance.EventSummary

class SpeedBreakdownFragment : BaseDatePickerFragment() {

    private lateinit var continueButton: TextView
    private lateinit var speedCircle: AnimatedCircle
    private lateinit var speedText: TextView
    private lateinit var viewEvents: TextView

    private var circleSize = 200

    override fun onCreateView(
            inflater: LayoutInflater, container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        super.onCreateView(inflater, container, savedInstanceState)
        // Inflate the layout for this fragment
        val rootView = inflater.inflate(R.layout.fragment_speeding_breakdown, container, false) as LinearLayout
        SetUpDatePicker(rootView)

        val speedingView = rootView.findViewById<LinearLayout>(R.id.speeding_view)
        speedText = rootView.findViewById(com.ixlavio.fueltrace.R.id.speeding_number_of_events)

        // The dial is built in code and added to speeding_view; if that layout is missing, the
        // safe call skips it and the dial is never shown.
        speedCircle = AnimatedCircle(this.context, 180, 4, false)
        speedingView?.addView(speedCircle, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        viewEvents = rootView.findViewById(R.id.view_events)

        AddTitle(performance.titleToShow)

        rootView.findViewById<TextView>(R.id.title_1).fsShow()
        viewEvents.fsShow()
        speedText.fsShow()
        return rootView
    }

    override fun onResume() {
        super.onResume()
        dateBar?.visibility = View.VISIBLE;
        // Dims the link and gives it an empty listener until a fresh summary arrives, so a handler
        // set for an earlier summary cannot navigate in the meantime.
        viewEvents.alpha = 0.5f;
        viewEvents.setOnClickListener { }

        AddTitle(performance.titleToShow)

        // Requests the summary on every resume; the reply comes back through parseSuccess.
        CallDriverSummary()
    }

    override fun parseSuccess(response: String) {
        super.parseSuccess(response)
        log.LogLongEntry(response)
        // Replies to any other network call get only the base-class handling.
        if (networkCall == NetworkCalls.Get_Event_Summary) {
            try {
                driverSummary = gson.fromJson(response, EventSummary::class.java)
            } catch (e: Exception) {
                //Default summary object
                e.message?.let {
                    log.LogError(it)
                }
                // Gives ProcessSummary an object to read even when the reply cannot be decoded.
                driverSummary = EventSummary()
            }

            // The dial and text views must be changed on the main thread; if the fragment has no
            // activity, the update is skipped.
            activity?.runOnUiThread {
                ProcessSummary()
            }
        }
    }

    override fun ProcessSummary() {
        driverSummary.let { driverSummary ->
            val scoreSummary = driverSummary.average
            val events = driverSummary.total

            processDial(
                    scoreSummary.speedingScore,
                    speedCircle,
                    speedText,
                    "" + events.speeding_events)
        }
    }

    fun processDial(value: String, dial: AnimatedCircle, text: TextView, events: String) {
        mActivity?.let { activity ->
            val score = convertToInt(value, 0)
            dial.UpdatePercentageCircle(value, EventScoreToColour(activity, score), value, "", 0)
            // The dial is disabled when there are no speeding events.
            dial.isEnabled = events != "0"
            dial.HideButton(true)

            // Both branches reassign the link's listener, so each new summary replaces the
            // previous handler.
            if (events == "0") {
                viewEvents.alpha = 0.5f;
                viewEvents.setOnClickListener { }
            } else {
                viewEvents.alpha = 1f;
                viewEvents.setOnClickListener {
                    it?.fsSend(this.fragmentID)
                    performance.currentSelectedEventType = 13
                    this.NavigateTo(Fragments.Driver_Performance_Event_Selector)
                }
            }

            text.text = events
        }
    }

    override fun UpdateFragment() {
        // Asks for the summary again; the result is shown through the same parseSuccess and
        // ProcessSummary path.
        CallDriverSummary()
    }

    companion object {
        fun newInstance(index: Fragments): SpeedBreakdownFragment {
            val f = SpeedBreakdownFragment()

            val args = Bundle()
            // Same setup as other fragments: fragmentID on the instance, and the ordinal in the
            // arguments under "index".
            f.fragmentID = index
            args.putInt("index", index.ordinal)
            f.arguments = args

            return f
        }
    }
}
