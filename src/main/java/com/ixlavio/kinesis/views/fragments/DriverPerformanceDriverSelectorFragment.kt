/*
 * Lists per-driver or per-vehicle performance summaries for the chosen date range and lets the
 * user pick one to open in detail. On resume the list, search query and cached summary are
 * cleared, then CallPerformanceUpdate either posts the event summary request through
 * CallAllDrivers or first calls CallNetworkPositions, with PostVehicleCall later posting the
 * request after a short delay. parseSuccess stores the decoded EventSummary in the shared
 * performance object, and UpdateList filters it by the search text and sorts it by score into a
 * fresh adapter. Tapping a row writes the selected driver or service ID into performance before
 * navigating to the detail screen.
 */
package com.ixlavio.kinesis.views.fragments

import android.os.Bundle
import android.os.Handler
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.SearchView
import android.widget.TextView

import com.ixlavio.kinesis.R
import com.ixlavio.kinesis.baseclasses.BaseDatePickerFragment
import com.ixlavio.kinesis.constants.Fleet_Type
import com.ixlavio.kinesis.constants.Fragments
import com.ixlavio.kinesis.constants.Journey_Sort_Type
import com.ixlavio.kinesis.constants.NetworkCalls
import com.ixlavio.kinesis.constants.SettingsConstants
import com.ixlavio.kinesis.extensions.fsShow
import com.ixlavio.kinesis.helpermethods.MEDIA_TYPE_JSON
import com.ixlavio.kinesis.helpermethods.convertToInt
import com.ixlavio.kinesis.models.performance.EventSummary
import com.ixlavio.kinesis.models.performance.EventSummaryStatistics
import com.ixlavio.kinesis.views.adapters.SelectPerformanceDriverAdapter

import java.io.UnsupportedEncodingException
import java.util.Comparator
import java.util.TimeZone

import kotlin.comparisons.compareValues

import org.json.JSONArray
import org.json.JSONObject

class DriverPerformanceDriverSelectorFragment : BaseDatePickerFragment() {

    var listView: ListView? = null
    private var mSearchText: SearchView? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        super.onCreateView(inflater, container, savedInstanceState)
        val v = inflater.inflate(R.layout.fragment_driver_performance_select_driver, container, false) as LinearLayout
        SetUpDatePicker(v)
        listView = v.findViewById(R.id.driver_performance_driver_list) as ListView
        listView?.setOnItemClickListener { parent, view, position, id ->
            val item = parent.getItemAtPosition(position) as EventSummaryStatistics
            performance.titleToShow = item.driverName
            performance.driverLocked = false
            // A row with a driver ID selects by driver and clears any service ID; without one, a
            // service ID selects by vehicle; with neither, both IDs end up empty.
            if (item.driver_id.isNullOrEmpty()) {
                performance.driverID = ""
                if (!item.service_id.isNullOrEmpty()) {
                    // Check for private vehicle etc
                    val vehicle = settings.getVehicle(item.service_id)
                    // driverLocked is true only when settings finds the vehicle and it is marked
                    // private; an unknown service ID leaves the driver unlocked.
                    performance.driverLocked = !(vehicle == null || !vehicle.private_vehicle)
                    performance.serviceID = item.service_id!!
                } else {
                    performance.serviceID = ""
                }
            } else {
                performance.serviceID = ""
                performance.driverID = item.driver_id!!
            }
            NavigateTo(Fragments.Driver_Performance)
        }

        mSearchText = v.findViewById(R.id.standard_search_box)
        mSearchText?.setOnClickListener { mSearchText?.setIconified(false) }
        mSearchText?.setOnQueryTextListener(object : SearchView.OnQueryTextListener {

            override fun onQueryTextSubmit(query: String): Boolean {
                return false
            }

            // Each change in the query rebuilds the list from the cached summary only; no network
            // request is made while typing.
            override fun onQueryTextChange(newText: String): Boolean {
                log.Log("oQTC")
                UpdateList()
                return false
            }
        })


        v.findViewById<TextView>(com.ixlavio.fueltrace.R.id.graph_button).setOnClickListener { NavigateTo(Fragments.Driver_Performance_Graph_Fragment) }

        v.findViewById<TextView>(R.id.title_1).fsShow()
        v.findViewById<TextView>(R.id.list_button).fsShow()
        v.findViewById<TextView>(R.id.graph_button).fsShow()
        return v

    }

    override fun onResume() {
        log.Log("oR")
        super.onResume()
        listView?.adapter = null
        mSearchText?.setQuery("", false)
        performance.currentDriverPerformance = null
        CallPerformanceUpdate()
    }

    private fun CallPerformanceUpdate() {
        val vehicles = core.GetCurrentVehicleList()
        log.Log("Sort type: " + performance.sortType.name)
        // All_Drivers needs a current vehicle list to build its request, so an empty or missing
        // list triggers a positions call first; every other sort type builds its request from the
        // selections held in performance.
        if (performance.sortType === Journey_Sort_Type.All_Drivers) {
            log.Log("All drivers selected")
            if (vehicles != null && !vehicles.isEmpty()) {
                log.Log("Drivers available")
                CallAllDrivers()
            } else {
                log.Log("Calling all drivers")
                CallNetworkPositions()
                log.Log("All drivers called")
            }
        } else {
            CallAllDrivers()
        }
    }

    /**
     * Rebuilds the list from performance.currentDriverPerformance; when that is null an empty
     * adapter is set, which is what the user sees until a response arrives.
     */
    fun UpdateList() {
        if (mActivity != null) {


            val out = ArrayList<EventSummaryStatistics>()

            val filterText = mSearchText?.query.toString()

            val current = performance.currentDriverPerformance

            var statistics: EventSummaryStatistics
            if (current != null) {
                for (i in current.summariesList) {
                    statistics = i
                    log.Log("checking " + statistics.driverName)
                    // An empty query keeps every row; otherwise the match is a case-insensitive
                    // substring test on driver name or registration, so "ab" keeps both "Abbott"
                    // and "AB12 CDE".
                    if (filterText.length == 0 || statistics.driverName.contains(filterText, true) || statistics.vehicleRegistration.contains(filterText, true)) {
                        // A negative driverScoreInt means the score has not been converted yet;
                        // the conversion is written to the cached item before copying, so later
                        // filters reuse it instead of parsing driverScore again.
                        if (statistics.driverScoreInt < 0) statistics.driverScoreInt = convertToInt(statistics.driverScore, 1000)
                        out.add(statistics.copy())
                    }
                }
            }

            // Sorts ascending by score, so rows scored 90, 40 and 75 show as 40, 75, 90.
            if (out.size > 1)
                out.sortWith(Comparator { o1, o2 ->
                    compareValues(o1.driverScoreInt, o2.driverScoreInt)
                })


            listView?.adapter = SelectPerformanceDriverAdapter(mActivity!!, out)
            (listView?.adapter as SelectPerformanceDriverAdapter).notifyDataSetChanged()

        }
    }

    /**
     * Builds the JSON body for the event summary request from the customer ID, date range,
     * timezone, distance unit and the current selection, then posts it.
     */
    fun CallAllDrivers() {

        val data: JSONObject

        data = JSONObject()
        data.put("customer", settings.readString(SettingsConstants.SettingsKeys.Customer_ID))

        // Explicit UTC dates are sent only when both are set; if either is empty the request falls
        // back to the preset ID of the current date range.
        if (performance.endDate != "" && performance.startDate != "") {
            data.put("date_start_utc", performance.startDate)
            data.put("date_end_utc", performance.endDate)
        } else {
            data.put("date_preset", currentDateRange.rangeID.toString())
        }

        data.put("user_timezone", TimeZone.getDefault().id)

        val distanceUnit = settings.readString(SettingsConstants.SettingsKeys.Distance_Unit)
        data.put("distance_unit", distanceUnit)

        if (performance.sortType === Journey_Sort_Type.All_Drivers) {
            val vehicles = JSONArray()

            // Non-telematics customers send every current vehicle's service ID; telematics entries
            // with an empty driver_id are sent as services and the rest as drivers.
            if (!core.IsTelematicsCustomer()) {
                for (vi in core.GetCurrentVehicleList()) {
                    vehicles.put(vi.service_id)
                }
                data.put("services", vehicles)
            } else {
                val tl = JSONArray()
                val vehicleServices = JSONArray()
                for (t in core.GetCurrentTelematicsList()) {
                    if (t.driver_id.isEmpty())
                        vehicleServices.put(t.service_id)
                    else
                        tl.put(t.driver_id)
                }
                data.put("drivers", tl)
                data.put("services", vehicleServices)
            }
        } else if (performance.sortType === Journey_Sort_Type.Individual_Driver) {
            val vehicles = JSONArray()

            for (vi in performance.vehiclesToSelect) {
                vehicles.put(vi)
            }
            data.put("services", vehicles)
            val drivers = JSONArray()

            for (vi in performance.driversToSelect) {
                drivers.put(vi)
            }
            data.put("drivers", drivers)
        } else {
            val groups = JSONArray()

            for (vi in performance.groupsToSelect) {
                groups.put(vi)
            }

            // The same group IDs are sent under device_groups for Non_Driver_ID fleets and under
            // driver_groups for the others.
            if (core.FleetType() == Fleet_Type.Non_Driver_ID) {
                data.put("device_groups", groups)
            } else {
                data.put("driver_groups", groups)
            }
        }

        // Set before posting so parseSuccess can tell this response apart from other network calls
        // handled by the base class.
        networkCall = NetworkCalls.Get_Event_Summary

        try {
            val url = urlConstructor.eventSummary
            PostNetworkRequest(url, data.toString(),
                    MEDIA_TYPE_JSON)
        } catch (e: UnsupportedEncodingException) {
            e.printStackTrace()
        }

    }

    /**
     * An event summary that fails to parse is replaced by an empty EventSummary, so the list is
     * cleared instead of showing results from an earlier request.
     */
    override fun parseSuccess(response: String) {
        super.parseSuccess(response)
        log.LogLongEntry(response)

            if (networkCall === NetworkCalls.Get_Event_Summary) {
                try {
                    driverSummary = gson.fromJson(response, EventSummary::class.java)
                } catch (e: Exception) {
                    e.message?.let { log.LogError(it) }
                    driverSummary = EventSummary()
                }

                performance.currentDriverPerformance = driverSummary
                // UpdateList touches views, so it runs on the UI thread; with no activity attached
                // the summary is still cached but the list is not rebuilt.
                activity?.runOnUiThread {
                    UpdateList()
                }
            }
        }

        /**
         * The Handler is created inside runOnUiThread, so it is bound to the main looper; after
         * 500 ms it stops the spinner and posts the event summary request.
         */
        override fun PostVehicleCall() {
            if (mActivity != null) {
                mActivity?.runOnUiThread {
                    Handler().postDelayed({
                        stopSpinner()
                        CallAllDrivers()
                    }, 500)
                }
            }
        }


        /**
         * Re-runs the same decision as onResume without clearing the list, query or cached summary
         * first.
         */
        override fun UpdateFragment() {
            CallPerformanceUpdate()
        }

        companion object {
            /**
             * Returns a new instance of this fragment for the given section
             * number.
             */
            fun newInstance(sectionNumber: Fragments): DriverPerformanceDriverSelectorFragment {

                val fragment = DriverPerformanceDriverSelectorFragment()
                fragment.fragmentID = sectionNumber
                val args = Bundle()
                // The section's ordinal is stored under "x" in the arguments alongside setting
                // fragmentID directly.
                args.putInt("x", sectionNumber.ordinal)
                fragment.arguments = args
                return fragment
            }
        }
    }
