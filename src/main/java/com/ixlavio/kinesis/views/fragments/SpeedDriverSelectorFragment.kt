/*
 * Shows a searchable list of per-driver or per-vehicle speeding summaries for the chosen date
 * range, and opens a breakdown screen for the tapped row. On each resume the list and search text
 * are cleared and CallPerformanceUpdate either calls CallNetworkPositions or posts the
 * event-summary request through CallAllDrivers. parseSuccess stores the response on the shared
 * performance object, then rebuilds the list on the UI thread. UpdateList filters that stored
 * summary by the search text and sorts it by speedingScore. A tap writes the title, the driver or
 * service ID and the lock flag into performance before navigating, so the next screen reads its
 * target from there.
 */
package com.ixlavio.kinesis.views.fragments

import android.os.Bundle
import android.os.Handler
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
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
import com.ixlavio.kinesis.models.performance.EventSummary
import com.ixlavio.kinesis.models.performance.EventSummaryStatistics
import com.ixlavio.kinesis.views.adapters.SelectSpeedingDriverAdapter

import java.io.UnsupportedEncodingException
import java.util.TimeZone

import org.json.JSONArray
import org.json.JSONObject

class SpeedDriverSelectorFragment : BaseDatePickerFragment() {
    /**
     * Its adapter is replaced with a new SelectSpeedingDriverAdapter on every UpdateList, and set
     * to null on resume.
     */
    var listView: ListView? = null
    /**
     * Its query text is the filter that UpdateList applies to driver names and registrations.
     */
    private var mSearchText: SearchView? = null

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        super.onCreateView(inflater, container, savedInstanceState)
        val rootView: LinearLayout = inflater
            .inflate(R.layout.fragment_driver_performance_select_driver, container, false) as LinearLayout
        SetUpDatePicker(rootView)


        listView = rootView.findViewById<View>(R.id.driver_performance_driver_list) as ListView
        // Rows come from the list built in UpdateList, so each item is an EventSummaryStatistics
        // copy and the cast holds.
        listView?.onItemClickListener = AdapterView.OnItemClickListener { parent, view, position, id ->
            val item: Any? = parent?.getItemAtPosition(position)
            val statistics = item as EventSummaryStatistics
            performance.titleToShow = statistics.driverName
            performance.driverLocked = false

            // A driver ID wins over a service ID, and the other field is cleared so only one
            // target is set. For example, driver_id "D1" with service_id "S1" gives driverID "D1"
            // and serviceID "".
            if (statistics.driver_id != null && !statistics.driver_id.isEmpty()){
                performance.serviceID = ""
                performance.driverID = statistics.driver_id
            } else {
                performance.driverID = ""
                if (statistics.service_id != null && !statistics.service_id.isEmpty()){
                    // If no vehicle is found, or private_vehicle is null, the lock falls back to
                    // false.
                    val vehicle = settings?.getVehicle(statistics.service_id)
                    // driverLocked is only set on this path. The other paths leave it cleared.
                    performance.driverLocked = vehicle?.private_vehicle ?: false
                    performance.serviceID = statistics.service_id
                } else {
                    performance.serviceID = ""
                }
            }

            NavigateTo(Fragments.Speeding_Breakdown)
        }

        mSearchText = rootView.findViewById(R.id.standard_search_box) as SearchView?
        mSearchText?.setOnClickListener(View.OnClickListener { mSearchText?.setIconified(false) })
        mSearchText?.setOnQueryTextListener(object: android.widget.SearchView.OnQueryTextListener{
            override fun onQueryTextSubmit(query: String): Boolean {
                return false
            }

            // Every keystroke rebuilds the list from the stored summary without a network call.
            // Returning false leaves the SearchView's default handling in place.
            override fun onQueryTextChange(newText: String): Boolean {
                log.Log("oQTC")
                UpdateList()
                return false
            }

        })

        val graphButton = rootView.findViewById<TextView>(com.ixlavio.fueltrace.R.id.graph_button)
        graphButton.setOnClickListener { NavigateTo(Fragments.Speeding_Graph_Fragment) }
        val titleDisp: TextView = rootView.findViewById<TextView>(R.id.title_1)
        titleDisp.fsShow()
        val listButton: TextView = rootView.findViewById<TextView>(R.id.list_button)
        listButton.fsShow()
        val graphButtonBt: TextView = rootView.findViewById<TextView>(R.id.graph_button)
        graphButtonBt.fsShow()
        return rootView
    }

    override fun onResume() {
        log.Log("oR")
        super.onResume()
        // The old rows are dropped and the stored summary is nulled, so the list stays empty until
        // the new response arrives.
        listView?.adapter = null
        mSearchText?.setQuery("", false)
        performance.currentDriverPerformance = null

        CallPerformanceUpdate()
    }

    private fun CallPerformanceUpdate() {
        //update from list
        val vehicles = core?.GetCurrentVehicleList()
        log.Log("Sort type: " + performance.sortType.name)
        // A position fetch happens only for All_Drivers with no loaded vehicles. Other sort types
        // build the request from the stored selections.
        if (performance.sortType == Journey_Sort_Type.All_Drivers) {
            if (vehicles == null || vehicles.isEmpty()) {
                CallNetworkPositions()
            } else {
                CallAllDrivers()
            }
        } else {
            CallAllDrivers()
        }
    }

    /**
     * Does nothing while mActivity is null. With an empty filter every summary is kept.
     */
    fun UpdateList() {
        // Filters the summaries by the search text and sorts them by speeding score
        val mActivity = mActivity
        if (mActivity != null) {
            val sortedList = ArrayList<EventSummaryStatistics>()
            val filterString = mSearchText?.query.toString()
            val list = performance.currentDriverPerformance
            if (list != null) {
                var index = 0
                val sList = list.summariesList
                while (index < sList.size) {
                    val vehicle = sList[index]
                    var valid = false
                    if (filterString.isEmpty()) {
                        valid = true
                    } else if (vehicle.driverName.contains(filterString, true) ||
                        vehicle.vehicleRegistration.contains(filterString, true)
                    ) {
                        valid = true
                    }
                    if (valid) {
                        // A blank or "-" driverScore sets speedingScore to 1000 on the stored item
                        // itself, before the copy. This places it after any row with a lower
                        // score.
                        if (vehicle.driverScore.equals("") || vehicle.driverScore.equals("-")) vehicle.speedingScore = 1000
                        sortedList.add(vehicle.copy())
                    }
                    index++
                }
            }
            // The sort is ascending. Scores 40, 1000 and 12 list as 12, 40, 1000.
            sortedList.sortBy { it.speedingScore }
            listView?.adapter = SelectSpeedingDriverAdapter(mActivity, sortedList)
            (listView?.adapter as SelectSpeedingDriverAdapter).notifyDataSetChanged()
        }
    }

    /**
     * The request body is built from the settings, the date range and the sort type. The response
     * is then matched in parseSuccess through networkCall.
     */
    fun CallAllDrivers() {
        // Requests the event summary for the selected drivers, vehicles or groups
        val ob = JSONObject()
        ob.put("customer", settings!!.readString(SettingsConstants.SettingsKeys.Customer_ID))

        // If either date is blank, the preset ID of currentDateRange is sent instead of explicit
        // UTC dates.
        if (performance.endDate.equals("") || performance.startDate.equals("")) {
            ob.put("date_preset", currentDateRange.rangeID.toString())
        } else {
            ob.put("date_start_utc", performance.startDate)
            ob.put("date_end_utc", performance.endDate)
        }
        ob.put("user_timezone", TimeZone.getDefault().id)
        ob.put("distance_unit", settings!!.readString(SettingsConstants.SettingsKeys.Distance_Unit))
        if (performance.sortType === Journey_Sort_Type.All_Drivers) {
            val services: JSONArray
            // Non-telematics customers send every current vehicle as a service. Telematics
            // customers are split per entry by driver_id.
            if (!core.IsTelematicsCustomer()) {
                services = JSONArray()
                for (vehicle in core.GetCurrentVehicleList()) {
                    services.put(vehicle.service_id)
                }
                ob.put("services", services)
            } else {
                val drivers = JSONArray()
                services = JSONArray()
                for (telem in core.GetCurrentTelematicsList()) {
                    // An entry with an empty driver_id is sent as a service, any other as a
                    // driver. Entries ("", S1) and (D2, S2) give services [S1] and drivers [D2].
                    if (telem.driver_id.length == 0) {
                        services.put(telem.service_id)
                    } else {
                        drivers.put(telem.driver_id)
                    }
                }
                ob.put("drivers", drivers)
                ob.put("services", services)
            }
        } else if (performance.sortType === Journey_Sort_Type.Individual_Driver) {
            val services = JSONArray()
            for (s in performance.vehiclesToSelect) {
                services.put(s)
            }
            ob.put("services", services)
            val driver = JSONArray()
            for (s in performance.driversToSelect) {
                driver.put(s)
            }
            ob.put("drivers", driver)
        } else {
            val drivers = JSONArray()
            for (s in performance.groupsToSelect) {
                drivers.put(s)
            }
            // The same group list goes under device_groups for Non_Driver_ID fleets and under
            // driver_groups otherwise.
            if (core.FleetType() === Fleet_Type.Non_Driver_ID) {
                ob.put("device_groups", drivers)
            } else {
                ob.put("driver_groups", drivers)
            }
        }
        // This must be set before posting, because parseSuccess only handles responses while
        // networkCall is Get_Event_Summary.
        networkCall = NetworkCalls.Get_Event_Summary
        try {
            PostNetworkRequest(urlConstructor.eventSummary, ob.toString(), MEDIA_TYPE_JSON)
        } catch (ue: UnsupportedEncodingException) {
            ue.printStackTrace()
        }
    }

    override fun parseSuccess(response: String) {
        super.parseSuccess(response)
        log?.LogLongEntry(response)
        if (networkCall == NetworkCalls.Get_Event_Summary) {
            try {
                // If parsing fails, an empty EventSummary replaces the result, so the list is
                // rebuilt empty rather than keeping the older rows.
                driverSummary = gson!!.fromJson(response, EventSummary::class.java)
            } catch (e: Exception) {
                e.message?.let { log?.LogError(it) }
                driverSummary = EventSummary()
            }
            performance.currentDriverPerformance = driverSummary
            // The adapter is rebuilt on the UI thread. If activity is null, the refresh is skipped
            // but the summary stays stored.
            activity?.runOnUiThread(Runnable {
                UpdateList()
            })
        }
    }

    override fun PostVehicleCall() {
        mActivity?.runOnUiThread(Runnable {
            //pop it in a delay
            val handler = Handler()
            // The Handler is created inside runOnUiThread, so the delayed stopSpinner and
            // CallAllDrivers run on the main thread 500 ms later.
            handler.postDelayed({
                stopSpinner()
                CallAllDrivers()
            }, 500)
        })
    }

    /**
     * A refresh request repeats the same choice between a positions fetch and a summary fetch that
     * onResume makes.
     */
    override fun UpdateFragment() {
        CallPerformanceUpdate()
    }

    companion object {
        /**
         * The section's ordinal is stored under "x" in the arguments, and the enum itself is
         * stored in fragmentID.
         */
        fun newInstance(sectionNumber: Fragments): SpeedDriverSelectorFragment {
            val fragment = SpeedDriverSelectorFragment()
            fragment.fragmentID = sectionNumber
            val bundle = Bundle()
            bundle.putInt("x", sectionNumber.ordinal)
            fragment.arguments = bundle
            return fragment
        }
    }
}
