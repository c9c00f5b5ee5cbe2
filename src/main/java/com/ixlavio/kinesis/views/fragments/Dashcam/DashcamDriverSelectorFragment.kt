/*
 * Lists the driver and vehicle journey summaries that have dashcam videos for the chosen date
 * range, filters them with a search box, and opens the journey history for the tapped row. On
 * resume the list is cleared and CallPerformanceUpdate either posts the summary request at once
 * or, for the all-drivers and all-vehicles sorts with no current vehicles, first asks for
 * positions. PostVehicleCall stops the spinner and posts the request half a second later.
 * parseSuccess stores the parsed History in the shared history state and rebuilds the list on the
 * UI thread through UpdateList, which reads that state together with the search query.
 */
package com.ixlavio.kinesis.views.fragments.Dashcam

import android.os.Bundle
import android.os.Handler
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView.OnItemClickListener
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
import com.ixlavio.kinesis.helperclasses.VideoHelper
import com.ixlavio.kinesis.helpermethods.MEDIA_TYPE_JSON
import com.ixlavio.kinesis.helpermethods.convertToDouble
import com.ixlavio.kinesis.models.journeyhistorys.History
import com.ixlavio.kinesis.models.journeyhistorys.HistorySummary
import com.ixlavio.kinesis.views.adapters.SelectDriverJourneysVideosAdapter

import java.io.UnsupportedEncodingException
import java.util.ArrayList
import java.util.TimeZone

import org.json.JSONArray
import org.json.JSONObject

class DashcamDriverSelectorFragment : BaseDatePickerFragment() {

    private var mListContainer: LinearLayout? = null
    private var mNoResults: TextView? = null

    var listView: ListView? = null
    private var mSearchText: SearchView? = null
    /**
     * Set by every successful response and cleared in onPause; UpdateList shows the no-results
     * text only when this is true, so an empty list before the first response leaves the views as
     * they were.
     */
    var hasResponse = false

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        super.onCreateView(inflater, container, savedInstanceState)
        val rootView = inflater.inflate(R.layout.fragment_dashcam_driver_group_selector, container, false) as LinearLayout
        SetUpDatePicker(rootView)

        listView = rootView.findViewById(R.id.journey_driver_list)
        mNoResults = rootView.findViewById(R.id.no_results)
        mListContainer = rootView.findViewById(R.id.list_container)
        listView?.let { listView ->
            listView.setOnItemClickListener(OnItemClickListener { adapterView, view, index, l ->
                val selected = adapterView?.getItemAtPosition(index) as HistorySummary

                // Rows whose distance is empty, "0.0" or "0" ignore taps; UpdateList uses the same
                // test to move these rows to the bottom of the list.
                if (selected.distance.isNotEmpty() && selected.distance != "0.0" && selected.distance != "0") {

                    log?.Log(selected.toString())
                    history.titleToShow = selected.driver_name
                    history.driverLocked = false

                    // A driver ID takes precedence: the service ID is cleared so the next screen
                    // filters by driver. Only when there is no driver ID is the vehicle's service
                    // ID used.
                    if (!selected?.driver_id.isNullOrBlank()) {
                        history.serviceID = ""
                        history.driverID = selected.driver_id
                    } else {
                        history.driverID = ""

                        if (selected?.service_id.isNullOrBlank()) {
                            history.serviceID = ""
                        } else {
                            var vehicle = settings.getVehicle(selected.service_id)

                            // The view is locked to the driver only when settings knows the
                            // vehicle and marks it private; an unknown vehicle leaves it unlocked.
                            if (vehicle != null && vehicle.private_vehicle) {
                                history.driverLocked = true
                            } else {
                                history.driverLocked = false
                            }

                            history.serviceID = selected.service_id
                        }
                    }

                    NavigateTo(Fragments.Dashcam_Journey_History)
                }
            })
        }

        mSearchText = rootView.findViewById<SearchView>(R.id.standard_search_box)

        // Tapping anywhere on the search view expands it, not just on its icon.
        mSearchText?.setOnClickListener {
            mSearchText?.setIconified(false)
        }

        mSearchText?.setOnQueryTextListener(object :
            SearchView.OnQueryTextListener {
            // Each keystroke refilters the cached summaries with no network call; returning false
            // leaves the default handling in place.
            override fun onQueryTextChange(newText: String): Boolean {
                UpdateList()
                return false
            }

            override fun onQueryTextSubmit(query: String): Boolean {
                return false
            }
        })

        return rootView
    }

    override fun onPause() {
        super.onPause()

        hasResponse = false
    }

    override fun onResume() {
        selectedPickerType = 1
        super.onResume()

        // The old adapter and query are cleared so rows from an earlier visit are not shown while
        // the new request is in flight.
        listView?.adapter = null
        mSearchText?.setQuery("", false)

        CallPerformanceUpdate()

        var title = resources.getString(R.string.select_vehicle_driver)
        AddTitle(title)
    }

    private fun CallPerformanceUpdate() {
        val vehicles = core.GetCurrentVehicleList()

        // Only the all-drivers and all-vehicles requests are built from the current vehicle list,
        // so only they fetch positions first when that list is null or empty. Every other sort,
        // and those two with vehicles present, go straight to CallAllDrivers.
        if (history.sortType != Journey_Sort_Type.All_Drivers && history.sortType != Journey_Sort_Type.All_Vehicles) {
            CallAllDrivers()
        } else {
            if (vehicles == null || vehicles.isEmpty()) {
                CallNetworkPositions()
            } else {
                CallAllDrivers()
            }
        }
    }

    /**
     * Builds the visible list from history.currentJourneyHistories. It keeps only summaries whose
     * service has at least one video in VideoHelper and, when the query is non-empty, whose driver
     * name or registration contains it, ignoring case.
     */
    fun UpdateList() {
        if (history.currentJourneyHistories != null) {
            if (history.currentJourneyHistories?.hSummary != null) {

                var driverVideos = ArrayList<HistorySummary>()
                var driverVideosNoDistance = ArrayList<HistorySummary>()

                val query = mSearchText?.query.toString()

                for (hSummary in history.currentJourneyHistories!!.hSummary!!) {
                    var videoCount = VideoHelper.getInstance().getVideoCount(hSummary.service_id)
                    if (videoCount > 0) {
                        if (query.isNotEmpty()) {
                            if (hSummary.driver_name.contains(query, true)
                                || hSummary.vehicle_registration.contains(query, true)) {
                                if (hSummary.distance.isNotEmpty() && hSummary.distance != "0.0" && hSummary.distance != "0") {
                                    // The parsed distance is cached on the summary so the sort
                                    // below compares numbers, not strings.
                                    hSummary.distanceNum = convertToDouble(hSummary.distance)
                                    driverVideos.add(hSummary)
                                } else {
                                    driverVideosNoDistance.add(hSummary)
                                }
                            }
                        } else {
                            if (hSummary.distance.isNotEmpty() && hSummary.distance != "0.0" && hSummary.distance != "0") {
                                hSummary.distanceNum = convertToDouble(hSummary.distance)
                                driverVideos.add(hSummary)
                            } else {
                                driverVideosNoDistance.add(hSummary)
                            }
                        }
                    }
                }

                // Rows with a distance go first, largest first (e.g. 12.5 before 3.0). Rows
                // without one follow in driver-name order.
                if (driverVideos.count() > 1) {
                    driverVideos.sortByDescending { it.distanceNum }
                }

                if (driverVideosNoDistance.count() > 1) {
                    driverVideosNoDistance.sortBy { it.driver_name }
                }

                driverVideos.addAll(driverVideosNoDistance)

                // With no matching rows before any response, the method falls through and sets an
                // empty adapter instead of showing the no-results text.
                if (driverVideos.count() == 0 && hasResponse) {
                    mNoResults?.visibility = View.VISIBLE
                    mListContainer?.visibility = View.GONE
                    return
                }

                // Nothing is shown if the fragment has no activity, because the adapter needs it.
                mActivity?.let { activity ->

                    mListContainer?.visibility = View.VISIBLE
                    mNoResults?.visibility = View.GONE

                    listView?.adapter = SelectDriverJourneysVideosAdapter(activity, driverVideos)
                    (listView?.adapter as SelectDriverJourneysVideosAdapter).notifyDataSetChanged()
                }
            }
        }
    }

    /**
     * Builds the JSON body for the journey-history summary request from settings and the shared
     * history state, then posts it.
     */
    fun CallAllDrivers() {
        //Get All Vehicle Summary
        try {
            val jsonObject = JSONObject()

            jsonObject.put(
                "customer",
                settings.readString(
                    SettingsConstants.SettingsKeys.Customer_ID
                )
            )

            // Explicit UTC dates are sent only when both are set; otherwise the current preset
            // range ID is sent.
            if (history.endDate != "" && history.startDate != "") {
                jsonObject.put("date_start_utc", history.startDate)
                jsonObject.put("date_end_utc", history.endDate)
            } else {
                jsonObject.put("date_preset", currentDateRange.rangeID.toString())
            }
            jsonObject.put("user_timezone", TimeZone.getDefault().id)

            jsonObject.put(
                "distance_unit",
                settings.readString(
                    SettingsConstants.SettingsKeys.Distance_Unit
                )
            )


            if (history.sortType == Journey_Sort_Type.All_Drivers) {
                var vehicleArray = JSONArray()
                // For fleets not of the Driver_ID type, vehicle service IDs go under "services".
                // The array is then replaced so that "drivers" holds only driver IDs. Driver_ID
                // fleets send drivers alone.
                if (core.FleetType() != Fleet_Type.Driver_ID) {
                    for (vehicle in core.GetCurrentVehicleList()) {
                        vehicleArray.put(vehicle.service_id)
                    }

                    jsonObject.put("services", vehicleArray)

                    vehicleArray = JSONArray()
                }

                for (driver in core.GetCurrentTelematicsList()) {
                    vehicleArray.put(driver.driver_id)
                }

                jsonObject.put("drivers", vehicleArray)
            } else if (history.sortType == Journey_Sort_Type.All_Vehicles) {
                val array = JSONArray()

                for (vehicle in core.GetCurrentVehicleList()) {
                    array.put(vehicle.service_id)
                }

                jsonObject.put("services", array)
            } else if (history.sortType == Journey_Sort_Type.Individual_Driver) {
                val array = JSONArray()

                for (vehicle in history.vehiclesToSelect) {
                    array.put(vehicle)
                }

                jsonObject.put("services", array)

                val driverArray = JSONArray()

                for (driver in history.driversToSelect) {
                    driverArray.put(driver)
                }

                jsonObject.put("drivers", driverArray)
            } else if (history.sortType == Journey_Sort_Type.Individual_Vehicle) {
                val array = JSONArray()

                for (vehicle in history.vehiclesToSelect) {
                    array.put(vehicle)
                }

                jsonObject.put("services", array)
            } else {
                val array = JSONArray()

                for (group in history.groupsToSelect) {
                    array.put(group)
                }

                if (history.sortType == Journey_Sort_Type.Vehicle_Group) {
                    jsonObject.put("device_groups", array)
                } else {
                    jsonObject.put("driver_groups", array)
                }
            }

            // This writes the same key and value as earlier, so the body is unchanged.
            jsonObject.put("distance_unit", settings.readString(SettingsConstants.SettingsKeys.Distance_Unit))

            // Must be set before posting: parseSuccess handles the response only when this still
            // equals Get_Event_Summary.
            networkCall = NetworkCalls.Get_Event_Summary
            try {
                //set endpoint
                PostNetworkRequest(urlConstructor.journeyHistory, jsonObject.toString(), MEDIA_TYPE_JSON)
            } catch (e: UnsupportedEncodingException) {
                e.printStackTrace()
            }

        } finally {

        }
    }

    /**
     * Runs for every successful response, so hasResponse is set even when the response belongs to
     * another call.
     */
    override fun parseSuccess(response: String) {
        super.parseSuccess(response)

        hasResponse = true

        log.LogLongEntry(response)

        if (networkCall == NetworkCalls.Get_Event_Summary) {
            var newHistory = History()

            // If parsing fails, the error is logged and an empty History replaces the earlier
            // result instead of keeping it.
            try {
                newHistory = gson.fromJson(response, History::class.java)
            } catch (ex: Exception) {
                ex.message?.let { log.LogError(it) }
            }

            history.currentJourneyHistories = newHistory

            // Skipped when the fragment is detached, because activity is then null.
            activity?.runOnUiThread(Runnable {
                UpdateList()
            })
        }
    }

    override fun PostVehicleCall() {
        mActivity?.runOnUiThread(Runnable {
            // The Handler is created inside runOnUiThread, so it is bound to the main looper and
            // the delayed request starts from the UI thread.
            val handler = Handler()
            handler.postDelayed(Runnable {
                // Actions to do after 500 milliseconds
                stopSpinner()
                CallAllDrivers()
            }, 500)
        })
    }

    /**
     * Refreshes by rerunning the same choice between fetching positions and requesting summaries
     * directly.
     */
    override fun UpdateFragment() {
        CallPerformanceUpdate()
    }

    companion object {

        /**
         * Stores the fragment ID on the instance and its ordinal in the arguments under "x".
         */
        fun newInstance(sectionNumber: Fragments): DashcamDriverSelectorFragment {
            val fragment = DashcamDriverSelectorFragment()
            fragment.fragmentID = sectionNumber
            val args = Bundle()
            args.putInt("x", sectionNumber.ordinal)
            fragment.arguments = args
            return fragment
        }
    }
}
