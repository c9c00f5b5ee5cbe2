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
import com.ixlavio.kinesis.helpermethods.EventScoreToColour
import com.ixlavio.kinesis.helpermethods.MEDIA_TYPE_JSON
import com.ixlavio.kinesis.java.GraphLayouts.GraphReport
import com.ixlavio.kinesis.models.performance.EventSummary

import java.io.UnsupportedEncodingException
import java.util.TimeZone

import org.json.JSONArray
import org.json.JSONObject

/**
 * The page under Speeding when no driver has been selected
 */
class SpeedingGraphFragment : BaseDatePickerFragment() {
    //Objects
    private lateinit var graphView: LinearLayout //Graph container
    private lateinit var headerText: TextView //Top text view
    private lateinit var headerImage: LinearLayout
    var currentSummary: EventSummary? = null

    //Private data variables
    private var animatedCircle: AnimatedCircle? = null
    private var dialwidth: Int = 0 //Size of header circle (draw async)
    /**
     * 1 selects the speeding entry in getLabelText, so this page opens on the speeding score.
     */
    internal var currentview: Int =
        1 //Current report filter is about (e.g. 0 = overall, 1 = speeding, etc

    /**
     * Property initializers run in order and currentSummary is still null here, so this always
     * starts false.
     */
    private var graphReady: Boolean = currentSummary != null//Is the graph ready to view


    /************ Basic functions (handle buttons, basic navigation **********************/
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        super.onCreateView(inflater, container, savedInstanceState)

        // Inflate the layout for this fragment
        val view = inflater.inflate(R.layout.fragment_driver_performance_graph, container, false) as LinearLayout
        SetUpDatePicker(view)

        graphView = view.findViewById(R.id.graph_view)
        dialwidth = resources.getDimension(R.dimen.graphheaderitemsize).toInt()

        headerText = view.findViewById(R.id.graph_top_text_view)
        headerImage = view.findViewById(R.id.graph_headerimage)

        animatedCircle = AnimatedCircle(context, 50, 4, false, 5)
        context?.run {
            animatedCircle?.textView?.setTextColor(ContextCompat.getColor(this, R.color.graph_circle_text))
        }
        headerImage.addView(animatedCircle, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)

        view.findViewById<View>(R.id.graph_top_left_button).visibility = View.INVISIBLE

        view.findViewById<View>(R.id.graph_top_right_button).visibility = View.INVISIBLE

        view.findViewById<TextView>(com.ixlavio.fueltrace.R.id.list_button).setOnClickListener {
            NavigateTo(Fragments.Speeding_Select_Driver)
        }

        return view
    }

    override fun onResume() {
        super.onResume()
        // With no cached summary a request is made; otherwise the graph is redrawn from the cached
        // data without a network call.
        if (performance.currentDriverPerformance == null)
            CallPerformanceUpdate()
        else UpdateGraph()
    }

    /**
     * Call for performance data appropriately. Checks if there are a list of vehicles and calls it if so
     */
    private fun CallPerformanceUpdate() {
        val avaiableVehicles = core.GetCurrentVehicleList()
        // The service ids sent with the summary request come from this list, so when it is null or
        // empty, positions are requested first.
        if (avaiableVehicles == null || avaiableVehicles.isEmpty()) {
            CallNetworkPositions()//Calls data to get the list based on parent
        } else {
            CallAllDrivers()//Otherwise call drivers
        }
    }

    /**
     * Calls the event summary for all vehicles in the current vehicle list
     */
    fun CallAllDrivers() {
        val params = JSONObject()
        params.put("customer", settings.readString(SettingsConstants.SettingsKeys.Customer_ID))

        // Custom dates are sent only when both ends are set; otherwise the selected preset range
        // id is sent instead.
        if (performance.endDate != "" && performance.startDate != "") {
            params.put("date_start_utc", performance.startDate)
            params.put("date_end_utc", performance.endDate)
        } else {
            params.put("date_preset", currentDateRange.rangeID.toString())
        } //Add default pref
        params.put("user_timezone", TimeZone.getDefault().id)
        // JSONObject.put replaces an existing key, so this "1" is overwritten by the saved
        // distance unit below.
        params.put("distance_unit", "1")
        //Create new array
        val d = JSONArray()
        for (m in core.GetCurrentVehicleList()) {

            d.put(m.getService_id())//Add each car id to array
        }
        params.put("services", d) //Add array to base params object

        params.put("distance_unit", settings.readString(SettingsConstants.SettingsKeys.Distance_Unit))

        // Set before posting so that parseSuccess can tell which request this response belongs to.
        this.networkCall = NetworkCalls.Get_Event_Summary
        try {
            PostNetworkRequest(urlConstructor.eventSummary, params.toString(), MEDIA_TYPE_JSON)
        } catch (e: UnsupportedEncodingException) {
            e.printStackTrace()
        }

    }

    //Update baseclass data, add extra handling in this class
    override fun parseSuccess(response: String) {
        // The base class handles the response first; only the event summary call gets extra
        // handling here.
        super.parseSuccess(response)
        log.LogLongEntry(response)
        if (networkCall == NetworkCalls.Get_Event_Summary) {
            try {

                val fakebase = gson.fromJson(response, EventSummary::class.java)

                driverSummary = fakebase
            } catch (e: Exception) {
                e.message?.run {
                    log.LogError(this)
                }
                // A parse failure still stores an empty summary, so the graph draws empty and
                // later resumes redraw it rather than request again.
                driverSummary = EventSummary()
            }
            performance.currentDriverPerformance = driverSummary
            activity?.run {
                // UpdateGraph touches views, so it is posted to the UI thread in case the response
                // arrives on another thread.
                runOnUiThread { this@SpeedingGraphFragment.UpdateGraph() }
            }
        }
    }

    override fun PostVehicleCall() {
        mActivity?.runOnUiThread {
            // Handler() binds to the looper of the thread that creates it, which is the main
            // thread inside runOnUiThread. The 500 ms delay runs before the spinner stops and
            // drivers are requested.
            Handler()
                .postDelayed({
                    stopSpinner()
                    CallAllDrivers()
                }, 500)
        }
    }

    /**
     * Generates the current graph view
     */
    private fun UpdateGraph() {
        // This is marked ready even when the summary is null, and the graph is still rebuilt.
        graphReady = true
        currentSummary = performance.currentDriverPerformance
        // fillGraph runs with the current filter before updateHeader reads totals from the same
        // summary.
        if(currentSummary != null)currentSummary!!.fillGraph(currentview) //Calls fill graph for the data object
        updateHeader()

        // The old GraphReport is removed first so repeated updates replace the graph instead of
        // stacking copies.
        graphView.removeAllViews()
        mActivity?.run {
            val g = GraphReport(baseContext, window.context)
            graphView.addView(g, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        }
    }

    private fun updateHeader() {
        mActivity?.run {
            headerText.text = getLabelText(currentview)
            // With no summary, Kotlin's null.toString() makes this the string "null", which is
            // passed on as the percentage.
            val perc = currentSummary?.getTotalValue(currentview).toString()
            val color = EventScoreToColour(this, perc)
            animatedCircle?.UpdatePercentageCircle(perc, color, perc)
        }
    }

    //Get the value for the current semicircular graph based on the chosen report filter
    private fun getLabelText(type: Int): String {
        // Returns an empty label when the fragment has no activity.
        val activity = mActivity ?: return ""

        // Only filters 0 to 4 have labels; any other value gives an empty header.
        when (type) {
            0 -> return activity.getString(R.string.wrd_overall_score)//Overall
            1 -> return activity.getString(R.string.wrd_s_score)//sarr
            2 -> return activity.getString(R.string.wrd_idle)//idle
            3 -> return activity.getString(R.string.wrd_b_score)//brakes
            4 -> return activity.getString(R.string.wrd_a_score)//Accel
        }
        return ""
    }

    override fun UpdateFragment() {
        CallPerformanceUpdate()
    }

    companion object {
        fun newInstance(sectionNumber: Fragments): SpeedingGraphFragment {
            val fragment = SpeedingGraphFragment()
            // The section is kept both on the instance and as its ordinal under the "x" argument.
            fragment.fragmentID = sectionNumber
            val args = Bundle()
            args.putInt("x", sectionNumber.ordinal)
            fragment.arguments = args
            return fragment
        }
    }
}
