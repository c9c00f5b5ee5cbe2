/*
 * Lists journey-history summaries, one row per driver or vehicle, for a chosen date range, and
 * opens the full journey map for the row the user taps. onResume clears the search and the list,
 * then CallPerformanceUpdate either requests network positions first or goes straight to
 * CallAllDrivers. CallAllDrivers posts a JSON body built from the shared history object's sort
 * type, dates and selections. parseSuccess stores the parsed History back into that object, and
 * UpdateList filters and sorts it into a new adapter. A tapped row writes the chosen driver or
 * service into the same history object before navigating, so the map screen reads its target from
 * there.
 */
package com.ixlavio.kinesis.views.fragments

import android.os.Bundle
import android.os.Handler
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView.OnItemClickListener
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.SearchView
import com.ixlavio.kinesis.R
import com.ixlavio.kinesis.baseclasses.BaseDatePickerFragment
import com.ixlavio.kinesis.constants.Fleet_Type
import com.ixlavio.kinesis.constants.Fragments
import com.ixlavio.kinesis.constants.Journey_Sort_Type
import com.ixlavio.kinesis.constants.NetworkCalls
import com.ixlavio.kinesis.constants.SettingsConstants
import com.ixlavio.kinesis.helpermethods.MEDIA_TYPE_JSON
import com.ixlavio.kinesis.helpermethods.convertToDouble
import com.ixlavio.kinesis.models.journeyhistorys.History
import com.ixlavio.kinesis.models.journeyhistorys.HistorySummary
import com.ixlavio.kinesis.views.adapters.SelectJourneyDriverAdapter
import java.io.UnsupportedEncodingException
import java.util.ArrayList
import java.util.TimeZone
import org.json.JSONArray
import org.json.JSONObject

class JourneyHistoryDriverSelectorFragment : BaseDatePickerFragment() {

    private var mSearchText: SearchView? = null
    var listView: ListView? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        super.onCreateView(inflater, container, savedInstanceState)

        val rootView = inflater.inflate(R.layout.fragment_journey_history_driver_group_selector, container, false) as LinearLayout

        SetUpDatePicker(rootView)

        listView = rootView.findViewById<ListView>(R.id.journey_driver_list)
        // Rows whose distance string is empty, "0.0" or "0" ignore taps, matching the zero test
        // UpdateList uses to push those rows to the bottom.
        listView?.onItemClickListener = OnItemClickListener { parent, view, position, id ->
            val item = parent?.getItemAtPosition(position) as HistorySummary
            if (item.distance.isEmpty() || item.distance == "0.0" || item.distance == "0") {
                return@OnItemClickListener
            }
            log?.Log(item.toString())
            history.titleToShow = item.driver_name
            history.driverLocked = false
            // A row with no driver id is treated as a vehicle row: the service id is passed on,
            // and driverLocked becomes true only when settings know that vehicle and it is
            // private.
            if (item.driver_id.isNullOrBlank()) {
                history.driverID = ""
                history.serviceID = if (item.service_id.isNullOrBlank()) {
                    ""
                } else {
                    val v = settings.getVehicle(item.service_id)
                    if (v != null && v.private_vehicle) {
                        history.driverLocked = true
                    } else {
                        history.driverLocked = false
                    }
                    item.service_id
                }
            } else {
                // Driver rows clear serviceID, so only driverID identifies the target on the next
                // screen.
                history.serviceID = ""
                history.driverID = item.driver_id
            }
            NavigateTo(Fragments.Driver_Full_Journey_History_Map)
        }

        mSearchText = rootView.findViewById<SearchView>(R.id.standard_search_box)
        // Tapping anywhere on the collapsed search box expands it for typing.
        mSearchText?.setOnClickListener { mSearchText?.isIconified = false }
        mSearchText?.setOnQueryTextListener(object : SearchView.OnQueryTextListener {
            override fun onQueryTextSubmit(query: String): Boolean {
                return false
            }

            // Every keystroke refilters the already stored summaries locally; no new request is
            // made.
            override fun onQueryTextChange(newText: String): Boolean {
                UpdateList()
                return false
            }
        })
        return rootView
    }

    override fun onResume() {
        selectedPickerType = 1
        super.onResume()
        mSearchText?.setQuery("", false)
        // The adapter is cleared after the query reset, so no list from the previous visit stays
        // visible while the fresh request is pending.
        listView?.adapter = null
        CallPerformanceUpdate()
    }

    private fun CallPerformanceUpdate() {
        //work out what we need to do....
        //do we have the vehicle list? If so, then we can just use the list already available
        //otherwise do a request....

        //first, ensure we have a vehicle list, we need this to get details of all the vehicles for the list
        val vehicles = core.GetCurrentVehicleList()
        // For All_Drivers and All_Vehicles the request lists every vehicle's service id, so an
        // empty vehicle list triggers a position request first; other sort types rely only on
        // history selections and request at once.
        if (history.sortType == Journey_Sort_Type.All_Drivers || history.sortType == Journey_Sort_Type.All_Vehicles) {
            if (vehicles.isNullOrEmpty()) {
                CallNetworkPositions()
            } else {
                CallAllDrivers()
            }
            return
        }
        CallAllDrivers()
    }


    /**
     * Drops rows where neither driver name nor registration contains the search text
     * (case-insensitive), then shows non-zero rows by distance descending followed by zero rows by
     * name; e.g. distances "12.5", "0", "40" display as 40, 12.5, then the zero row.
     */
    fun UpdateList(){
        var items = history?.currentJourneyHistories?.hSummary
        // Nothing is shown until a response has been parsed into currentJourneyHistories.
        if(items == null){
            return
        }
        val filteredList : ArrayList<HistorySummary> = ArrayList<HistorySummary>()
        val zeroFiltered : ArrayList<HistorySummary> = ArrayList<HistorySummary>()
        val search = mSearchText?.query.toString()
        for(item in items){
            //right, do a check to see if we have any criteria that needs to be met to show the driver...
            //search criteria
            if (search.isNotEmpty()) {
                if (!item.driver_name.contains(
                        search,
                        true
                    ) && !item.vehicle_registration.contains(search, true)
                ) {
                    continue
                }
            }
            // Only these three exact strings count as zero; any other text is parsed with
            // convertToDouble and kept in the main list.
            if (item.distance.isEmpty() || item.distance == "0.0" || item.distance == "0") {
                zeroFiltered.add(item)
                continue
            }
            // The parsed value is cached on the item so the sort below compares numbers rather
            // than strings.
            item.distanceNum = item.distance.convertToDouble()
            filteredList.add(item)
        }
        if(filteredList.size>1)
            filteredList.sortByDescending { it.distanceNum }
        if(zeroFiltered.size>1)
            zeroFiltered.sortBy { it.driver_name }
        filteredList.addAll(zeroFiltered)
        // The adapter is rebuilt only while the fragment holds an activity, since the adapter
        // needs it as its context.
        mActivity?.let {
            listView?.adapter = SelectJourneyDriverAdapter(it, filteredList)
            (listView?.adapter as SelectJourneyDriverAdapter).notifyDataSetChanged()
        }
    }
    /**
     * Builds the request body: customer id, either a date preset or explicit UTC bounds, the
     * device timezone and distance unit, plus the service, driver or group id arrays that the
     * current sort type selects.
     */
    fun CallAllDrivers(){
        try {
            val obj = JSONObject()
            obj.put("customer", settings.readString(SettingsConstants.SettingsKeys.Customer_ID))
            // If either stored date is empty, the preset range id from the date picker is sent
            // instead of explicit start and end times.
            if(history.endDate == "" || history.startDate == ""){
                obj.put("date_preset",currentDateRange.rangeID.toString())
            } else{
                obj.put("date_start_utc",history.startDate)
                obj.put("date_end_utc",history.endDate)
            }
            obj.put("user_timezone", TimeZone.getDefault().id)
            obj.put("distance_unit", settings.readString(SettingsConstants.SettingsKeys.Distance_Unit))
            if(history.sortType == Journey_Sort_Type.All_Drivers) {
                var arr = JSONArray()
                // Fleets not of the Driver_ID type also send every vehicle's service id; the
                // drivers array is always filled from the telematics list.
                if(core.FleetType() != Fleet_Type.Driver_ID) {
                    for (item in core.GetCurrentVehicleList()) {
                        arr.put(item.service_id)
                    }
                    obj.put("services", arr)
                    // A fresh array is needed here, or the driver ids would be appended to the
                    // services array already put into the body.
                    arr = JSONArray()
                }
                for (item in core.GetCurrentTelematicsList()) {
                    arr.put(item.driver_id)
                }
                obj.put("drivers", arr)
            }else if(history.sortType == Journey_Sort_Type.All_Vehicles){
                val arr  = JSONArray()
                for (item in core.GetCurrentVehicleList()) {
                    arr.put(item.service_id)
                }
                obj.put("services", arr)
            }else if(history.sortType == Journey_Sort_Type.Individual_Driver){
                var arr  = JSONArray()
                for (item in history.vehiclesToSelect) {
                    arr.put(item)
                }
                obj.put("services", arr)
                arr  = JSONArray()
                for(item in history.driversToSelect){
                    arr.put(item)
                }
                obj.put("drivers", arr)
            }else if(history.sortType == Journey_Sort_Type.Individual_Vehicle){
                var arr  = JSONArray()
                for (item in history.vehiclesToSelect) {
                    arr.put(item)
                }
                obj.put("services", arr)
            }else{
                //if group/..
                val groups = JSONArray()
                for(item in history.groupsToSelect){
                    groups.put(item)
                }
                // Only Vehicle_Group sends device_groups; any other sort type reaching this branch
                // sends driver_groups.
                if(history.sortType == Journey_Sort_Type.Vehicle_Group) {
                    obj.put("device_groups", groups)
                }else{
                    obj.put("driver_groups", groups)
                }
            }
            obj.put("distance_unit", settings.readString(SettingsConstants.SettingsKeys.Distance_Unit))
            // networkCall is set before posting so parseSuccess can tell that the response is the
            // event summary.
            networkCall = NetworkCalls.Get_Event_Summary
            try {
                PostNetworkRequest(
                    urlConstructor.journeyHistory,
                    obj.toString(),
                    MEDIA_TYPE_JSON
                )
            } catch (e: UnsupportedEncodingException) {
                e.printStackTrace()
            }
        }finally {
        }
    }
    /**
     * If parsing fails, the error is logged and an empty History is stored, so UpdateList stops
     * when its hSummary is null.
     */
    override fun parseSuccess(response: String) {
        super.parseSuccess(response)
        log.LogLongEntry(response)

        if (networkCall == NetworkCalls.Get_Event_Summary) {
            var obj = History()
            try {
                obj = gson.fromJson(response,History::class.java)
            }catch (e : Exception){
                e.message?.let { log.LogError(it) }
            }
            history.currentJourneyHistories = obj
            // The list update is posted to the UI thread because it replaces the ListView adapter.
            activity?.runOnUiThread { UpdateList() }
        }
    }

    override fun PostVehicleCall() {
        mActivity?.runOnUiThread {
            // The Handler is created inside runOnUiThread, so it binds to the main looper; after
            // 500 ms the spinner stops and the summary request is sent.
            Handler().postDelayed({
                stopSpinner()
                CallAllDrivers()
            }, 500)
        }
    }

    override fun UpdateFragment() {
        // Reruns the same fetch decision as onResume, using whatever the shared history object
        // holds now.
        CallPerformanceUpdate()
    }

    companion object {
        /**
         * Returns a new instance of this fragment for the given section
         * number.
         */
        fun newInstance(sectionNumber: Fragments): JourneyHistoryDriverSelectorFragment {
            val fragment = JourneyHistoryDriverSelectorFragment()
            fragment.fragmentID = sectionNumber
            val args = Bundle()
            // Besides setting fragmentID directly, the section's ordinal is kept in the arguments
            // bundle under "x".
            args.putInt("x", sectionNumber.ordinal)
            fragment.arguments = args
            return fragment
        }
    }
}
