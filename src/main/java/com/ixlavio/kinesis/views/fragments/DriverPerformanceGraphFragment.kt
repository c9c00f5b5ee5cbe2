/*
 * Shows a driver performance summary as a graph, with a header label and a score circle, and
 * fetches the summary from the event summary endpoint when none is cached. onResume either redraws
 * from performance.currentDriverPerformance or starts a fetch. The fetch posts a JSON query, and
 * parseSuccess stores the parsed EventSummary in that shared holder before redrawing on the UI
 * thread. The left and right buttons step currentview, the graph type index, through 0, 1, 3 and
 * 4. Each redraw fills the summary for currentview, refreshes the header and replaces the graph
 * child view.
 */
package com.ixlavio.kinesis.views.fragments

import android.os.Bundle
import android.os.Handler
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
import com.ixlavio.kinesis.constants.SettingsConstants
import com.ixlavio.kinesis.extensions.fsSend
import com.ixlavio.kinesis.helpermethods.MEDIA_TYPE_JSON
import com.ixlavio.kinesis.helpermethods.EventScoreToColour
import com.ixlavio.kinesis.java.GraphLayouts.GraphReport
import com.ixlavio.kinesis.models.performance.EventSummary

import java.io.UnsupportedEncodingException
import java.util.TimeZone

import org.json.JSONArray
import org.json.JSONObject

class DriverPerformanceGraphFragment : BaseDatePickerFragment() {

    private lateinit var graphView: LinearLayout
    private lateinit var headerText: TextView
    private lateinit var headerImage: LinearLayout
    private var animatedCircle:  AnimatedCircle? = null
    private var dialwidth : Int = 0
    internal var currentview : Int = 0
    var currentSummary : EventSummary? = null
    /**
     * Starts false because currentSummary is still null when this initializer runs; only
     * UpdateGraph sets it true, so button presses before the first draw only change currentview.
     */
    private var graphReady = currentSummary != null

     companion object {
        fun newInstance(sectionNumber: Fragments): DriverPerformanceGraphFragment {
            val fragment = DriverPerformanceGraphFragment()
            fragment.fragmentID = sectionNumber
            val args = Bundle()
            // The section ordinal is stored under the key "x" in the arguments, while fragmentID
            // is also set directly on the instance.
            args.putInt("x", sectionNumber.ordinal)
            fragment.arguments = args
            return fragment
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        super.onCreateView(inflater, container, savedInstanceState)
        val drivePerformanceGraph = inflater.inflate(R.layout.fragment_driver_performance_graph, container, false) as LinearLayout
        SetUpDatePicker(drivePerformanceGraph)
        graphView = drivePerformanceGraph.findViewById(R.id.graph_view)
        dialwidth = resources.getDimension(R.dimen.graphheaderitemsize).toInt()
        headerText = drivePerformanceGraph.findViewById(R.id.graph_top_text_view)
        headerImage = drivePerformanceGraph.findViewById(R.id.graph_headerimage)
        animatedCircle = AnimatedCircle(context,50,4,false,5)
        // The circle text colour is set only while the fragment has a context.
        context?.let {
            animatedCircle?.textView?.setTextColor(ContextCompat.getColor(it, R.color.graph_circle_text))
        }
        headerImage.addView(animatedCircle,LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT)
        drivePerformanceGraph.findViewById<View>(R.id.graph_top_left_button).setOnClickListener {
            view -> view?.let { view.fsSend(fragmentID,"Graph Left") }
            // Steps backwards with wraparound: from 0 the index becomes 4, and from 3 it lands on
            // 2, which is replaced by 1, so the order is 4, 3, 1, 0. The loop body runs once.
            var temp = currentview
            do {
                temp -= 1
                if (temp < 0) {
                    temp = 4
                }
                //flip past the 'idle' graph
                if (temp == 2){
                    temp = 1
                }

                currentview = temp
            } while (false);
            // Before any data has been drawn, the new index is only remembered and is used by the
            // first UpdateGraph.
            if (graphReady){
                UpdateGraph()
            }
        }

        drivePerformanceGraph.findViewById<View>(R.id.graph_top_right_button).setOnClickListener {
            view -> view?.let { view.fsSend(fragmentID,"Graph Right") }
            // Steps forwards with wraparound: from 4 the index becomes 0, and from 1 it lands on
            // 2, which is replaced by 3, giving 0, 1, 3, 4.
            var temp = currentview
            do {
                temp += 1
                if (temp > 4) {
                    temp = 0
                }
                //flip past the 'idle' graph
                if (temp == 2){
                    temp = 3
                }
                currentview = temp
            } while (false);
            if (graphReady){
                UpdateGraph()
            }
        }

        drivePerformanceGraph.findViewById<TextView>(com.ixlavio.fueltrace.R.id.list_button).setOnClickListener {
            view -> view?.let { view.fsSend(fragmentID) }
            NavigateTo(Fragments.Driver_Performance_Select_Driver)
        }
        return drivePerformanceGraph
    }

    override fun onResume() {
        super.onResume()
        // A summary already held in performance is redrawn without a request; otherwise a fetch
        // starts and the draw happens in parseSuccess.
        if (performance.currentDriverPerformance == null){
            CallPerformanceUpdate()
        }else{
            UpdateGraph()
        }

    }


    private fun CallPerformanceUpdate() {
        val list = core.GetCurrentVehicleList()
        // With vehicles already loaded, the summary is requested at once; otherwise positions are
        // fetched first and PostVehicleCall continues to CallAllDrivers.
        if (list != null && !list.isEmpty()) {
            CallAllDrivers()
        } else {
            CallNetworkPositions()
        }
    }

     fun CallAllDrivers() {
         val eventsPostQuery = JSONObject()
         eventsPostQuery.put("customer",settings.readString(SettingsConstants.SettingsKeys.Customer_ID))
         // Explicit UTC dates are sent only when both are non-empty; otherwise the date picker's
         // preset rangeID is sent.
         if (performance.endDate != "" && performance.startDate != ""){
             eventsPostQuery.put("date_start_utc",performance.startDate)
             eventsPostQuery.put("date_end_utc",performance.endDate)
         } else{
             eventsPostQuery.put("date_preset", currentDateRange.rangeID.toString())
         }
         eventsPostQuery.put("user_timezone", TimeZone.getDefault().id)
         eventsPostQuery.put("distance_unit","1")

        val servicesArray = JSONArray()

        // Each vehicle adds its service_id to the services array.
        for (vehicleModel in core.GetCurrentVehicleList()) {
            servicesArray.put(vehicleModel.service_id)
        }
        eventsPostQuery.put("services",servicesArray)
         // JSONObject.put replaces the "distance_unit" entry added above, so the stored setting is
         // the value sent.
         eventsPostQuery.put("distance_unit",settings.readString(SettingsConstants.SettingsKeys.Distance_Unit))
         // Set before posting, so parseSuccess handles the reply only while networkCall still
         // holds this value.
         networkCall = NetworkCalls.Get_Event_Summary

         try {
            val login = urlConstructor.eventSummary
            val stringEntity = eventsPostQuery.toString()
            PostNetworkRequest(login, stringEntity, MEDIA_TYPE_JSON)
        } catch (e: UnsupportedEncodingException) {
            e.printStackTrace()
        }


    }

    override fun parseSuccess(response: String) {
        super.parseSuccess(response)
        log.LogLongEntry(response)
        if (networkCall == NetworkCalls.Get_Event_Summary){
            try {
                // A body that fails to parse is logged and replaced by an empty EventSummary, so
                // the graph is still redrawn and the cached value is no longer null.
                driverSummary = gson.fromJson(response, EventSummary::class.java)
            } catch (err: Exception) {
                err.message?.let { log.LogError(it) }
                driverSummary = EventSummary()
            }

            performance.currentDriverPerformance = driverSummary

            // The redraw is posted to the UI thread because it changes views.
            activity?.runOnUiThread { UpdateGraph() }
        }

    }

    override  fun PostVehicleCall() {
        mActivity?.runOnUiThread {
            // Handler() binds to the main looper here because this runs inside runOnUiThread; the
            // spinner stops and the summary request starts 500 ms later.
            Handler().postDelayed({
                stopSpinner()
                CallAllDrivers()
            },500)

        }
    }

    private fun UpdateGraph(){
        graphReady = true
        currentSummary = performance.currentDriverPerformance
        // The summary is filled for the selected type before the header reads its total and before
        // a new GraphReport is built.
        currentSummary?.fillGraph(currentview)
        updateHeader()

        // The old graph is removed first so only one GraphReport child remains; if there is no
        // activity, the area is left empty.
        graphView.removeAllViews()
        mActivity?.let {
            graphView.addView(GraphReport(it.baseContext, it.window.context),LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.MATCH_PARENT)
        }
    }

    //here we want to update the label at the top of the screen containing the phrase that explains what the currently
    //displayed graph represents
    private fun updateHeader(){
        mActivity?.let{
            headerText.text = getLabelText(currentview)

            // With no summary, the safe call yields null and toString gives the text "null"; the
            // same string goes to EventScoreToColour and serves as both the circle's value and its
            // label.
            val score = currentSummary?.getTotalValue(currentview).toString()
            val circleColour = EventScoreToColour(it,score)
            animatedCircle?.UpdatePercentageCircle(score,circleColour,score)
        }
    }

    //fetch the descriptive text for the given graph type
    private fun getLabelText(type : Int):String{
        val label : String
        // An empty label is returned when the fragment has no activity.
        mActivity?.let{
            // Indexes 0 to 4 match the graph types, though the buttons never select 2; any other
            // value gives an empty label.
            label = when(type){
                0 -> it.getString(R.string.wrd_overall_score)
                1 -> it.getString(R.string.wrd_s_score)
                2 -> it.getString(R.string.wrd_idle)
                3 -> it.getString(R.string.wrd_b_score)
                4 -> it.getString(R.string.wrd_a_score)
                else -> ""
            }
        }?:  return ""
        return label
    }


    override fun UpdateFragment() {
        // Always refetches, unlike onResume, which reuses a cached summary.
        CallPerformanceUpdate()
    }
}
