/*
 * Shows the driver's overall score on an animated dial, next to the company score, with a button
 * into the detailed breakdown. Loading is chained: resume sets the title and calls CallHistory. A
 * Get_Company_Performance response is parsed into companySummary and then triggers
 * CallDriverSummary. The following Get_Event_Summary response fills driverSummary, which is
 * inherited, and copies it into the shared performance state before ProcessSummary updates the
 * dial, the labels and the button. Parse failures fall back to empty summaries, so the chain still
 * completes.
 */
package com.ixlavio.kinesis.views.fragments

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
import com.ixlavio.kinesis.models.performance.EventSummary

class DriverPerformanceSummaryFragment: BaseDatePickerFragment()     {

    companion object {
        fun newInstance(index: Fragments): DriverPerformanceSummaryFragment {
            val fragment = DriverPerformanceSummaryFragment()
            val args = Bundle()
            fragment.fragmentID = index
            args.putInt("index", index.ordinal)
            fragment.arguments = args
            return fragment
        }
    }

    private var backGround: View? = null
    private var continueButton : TextView? = null
    private var totalEvents : TextView? = null
    private var companyScore : TextView? = null
    private var companyScoreTitle   : TextView? = null
    private var oldColour = 0

    /**
     * This is assigned in onCreateView. If ProcessSummary ran before that, reading it would throw,
     * and the try there would log the error.
     */
    private lateinit var animatedCircle: AnimatedCircle
    /**
     * Starting from an empty summary lets ProcessSummary read average.driverScore before the
     * company response arrives, or after it fails to parse.
     */
    private var companySummary: EventSummary = EventSummary()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?  ): View? {

        super.onCreateView(inflater, container, savedInstanceState)

        val view = inflater.inflate(R.layout.fragment_driver_performance_summary, container, false)

        val linearLayoutTop = view as LinearLayout

        SetUpDatePicker(linearLayoutTop)

        continueButton = linearLayoutTop.findViewById(R.id.continue_to_breakdown)
        totalEvents = linearLayoutTop.findViewById(R.id.number_of_events)
        companyScore = linearLayoutTop.findViewById(R.id.companyScore)
        companyScoreTitle = linearLayoutTop.findViewById(R.id.company_score_title)
        backGround = linearLayoutTop.findViewById(R.id.main_back)

        val summary_dial_view = linearLayoutTop.findViewById<LinearLayout>(R.id.summary_dial_view)
        animatedCircle = AnimatedCircle(context, 180, 4)

        context?.let {
            oldColour = ContextCompat.getColor(it, R.color.white)
        }

        continueButton?.fsShow()
        totalEvents?.fsShow()
        companyScore?.fsShow()
        companyScoreTitle?.fsShow()

        // The dial is added at wrap-content size into the placeholder layout, if that layout
        // exists.
        summary_dial_view?.apply {
            addView(animatedCircle, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        }

        return linearLayoutTop
    }

    override fun onResume() {
        super.onResume()

        if (mActivity != null){

            oldColour = ContextCompat.getColor(mActivity!!, R.color.white)

            AddTitle(performance.titleToShow)
            // Starts the load chain; the driver summary is requested only after the company
            // response is handled below.
            CallHistory()
        }
    }

    override fun parseSuccess(response: String) {
        super.parseSuccess(response)

        log.LogLongEntry(response)

        if (networkCall == NetworkCalls.Get_Company_Performance) {

            // On bad JSON the company summary is reset to empty and the error is logged, so the
            // driver request is still made.
            try {
                companySummary = gson.fromJson(response, EventSummary::class.java)
            } catch (e: Exception) {
               e.message?.let { log.LogError(it) }
                companySummary = EventSummary()
            }

            // Issuing the driver request only after companySummary is stored means ProcessSummary
            // always sees the company score from this round.
            activity?.runOnUiThread {
                CallDriverSummary()
            }

        } else if (networkCall == NetworkCalls.Get_Event_Summary) {

            try {
                driverSummary = gson.fromJson(response, EventSummary::class.java)
            } catch (e: Exception) {
                e.message?.let { log.LogError(it) }
                driverSummary = EventSummary()
            }

            // The summary is published for later screens even when it is the empty fallback.
            performance.currentDriverPerformance = driverSummary
            activity?.runOnUiThread {
                ProcessSummary()
            }
        }
    }

    override fun ProcessSummary() {

        if (mActivity != null) {
            try {
                val driverScore: String = driverSummary.average.driverScore
                val colour: Int = EventScoreToColour(mActivity!!, driverScore)
                val companyColour: Int = ContextCompat.getColor(mActivity!!, R.color.strong_grey)

                // "-" means there is no driver score. The dial is drawn at "0" in grey, and the
                // button is dimmed with an empty listener, which replaces any navigation listener
                // set on an earlier load. For example, a score of "-" gives a 0.5 alpha button
                // that does nothing.
                if (driverScore == "-"){
                    // No value to show
                    animatedCircle.UpdatePercentageCircle("0",companyColour, driverScore,companySummary.average.driverScore, companyColour)
                    continueButton?.run {
                        alpha = 0.5f
                        setOnClickListener {}
                    }
                } else {
                    // With a real score, the dial uses the colour that EventScoreToColour picks
                    // for it, while the company marker stays grey.
                    animatedCircle.UpdatePercentageCircle(
                        driverScore,
                        colour,
                        driverScore,
                        companySummary.average.driverScore,
                        companyColour
                    )
                    continueButton?.run {
                        alpha = 1.0f
                        // The click is reported through fsSend with this screen's id before
                        // opening the breakdown.
                        setOnClickListener {
                            it?.fsSend(fragmentID)
                            NavigateTo(Fragments.Driver_Performance_Breakdown) }
                    }
                }

                companyScore?.text = companySummary.average.driverScore
                totalEvents?.text = driverSummary.firstSummaryList.numberOfEvents
            } catch (e: Exception) {
                e.message?.let { log.LogError(it) }
            }

        }
    }

    override fun UpdateFragment() {
        // A refresh re-requests only the driver summary; the company summary from the last full
        // load is reused.
        CallDriverSummary()
    }
}
