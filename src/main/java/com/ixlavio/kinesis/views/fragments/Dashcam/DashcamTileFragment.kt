/*
 * Lets the user pick one dashcam event type and fetches the video summary for it. Tapping a tile
 * records the type on the VideoHelper singleton, builds a form body in the inherited params map
 * from history filters and settings, sets networkCall and posts the request. When BaseFragment
 * reports success, parseSuccess uses networkCall to route the reply, stores the parsed
 * EventVideoList and its counts on VideoHelper, and moves on to the driver picker. The history
 * selections are read only when a tile is tapped, so they must be made before that.
 */
package com.ixlavio.kinesis.views.fragments.Dashcam

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout

import com.ixlavio.kinesis.R
import com.ixlavio.kinesis.baseclasses.BaseFragment
import com.ixlavio.kinesis.constants.Fragments
import com.ixlavio.kinesis.constants.Journey_Sort_Type
import com.ixlavio.kinesis.constants.NetworkCalls
import com.ixlavio.kinesis.constants.SettingsConstants
import com.ixlavio.kinesis.helperclasses.EventVideo
import com.ixlavio.kinesis.helperclasses.VideoHelper
import com.ixlavio.kinesis.helpermethods.MEDIA_TYPE_FORM
import com.ixlavio.kinesis.helpermethods.getPostDataString
import com.ixlavio.kinesis.models.EventVideoList

import java.text.SimpleDateFormat

import okhttp3.Response

class DashcamTileFragment : BaseFragment() {

    companion object {
        /**
         * Stores the id on the fragment and its ordinal in the arguments under index, so both the
         * field and the bundle identify the screen.
         */
        fun newInstance(index: Fragments): DashcamTileFragment {
            val dashFragment = DashcamTileFragment()
            dashFragment.fragmentID = index
            val args = Bundle()
            args.putInt("index", index.ordinal)
            dashFragment.arguments = args

            return dashFragment
        }
    }

    /**
     * Fallback date range, computed once from history.currentDateRange when the fragment is
     * constructed and used only when history has no explicit start and end date.
     */
    private var startDateValue = history.StartDateForJourneysForDate(history.currentDateRange)
    private var endDateValue = history.EndDateForJourneysForDate(history.currentDateRange)
    private val outgoingDateFormat = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss")
    private val outgoingEndDateFormat = SimpleDateFormat("yyyy-MM-dd'T'23:59:59")

    /**
     * Each of the four tiles starts a request for its own event type; the lookups use safe calls,
     * so a tile missing from the layout simply gets no listener.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        super.onCreateView(inflater, container, savedInstanceState)
        val view = inflater.inflate(R.layout.fragment_dashcam_event_type, container, false)

        view?.findViewById<RelativeLayout>(R.id.dashcam_harsh_acceleration_event)?.setOnClickListener {
            getEventVideosForType(EventVideo.ACCELERATION)
        }

        view?.findViewById<RelativeLayout>(R.id.dashcam_harsh_braking_event)?.setOnClickListener {
            getEventVideosForType(EventVideo.BRAKING)
        }

        view?.findViewById<RelativeLayout>(R.id.dashcam_harsh_cornering_event)?.setOnClickListener {
            getEventVideosForType(EventVideo.CORNERING)
        }

        view?.findViewById<RelativeLayout>(R.id.dashcam_suspected_incidents_event)?.setOnClickListener {
            getEventVideosForType(EventVideo.INCIDENTS)
        }

        return view
    }


    override fun onResume() {
        super.onResume()
        AddTitle(resources.getString(R.string.title_event_type))
    }

    /**
     * Clears params first so keys from an earlier request, such as drivers or device_groups, are
     * not sent again with this one.
     */
    private fun getEventVideosForType(eventType: EventVideo) {
        VideoHelper.getInstance().currentType = eventType
        params.clear()

        try{
            params.put("customer", settings.readString(SettingsConstants.SettingsKeys.Customer_ID)).toString()
            params["video_events"] = "true"
            params["event_type"] = eventType.getCode().toString()
            params["include_event_breakdowns"] = "true"
            params["include_event_icons"] = "true"
            params["distance_unit"] = settings.readString(SettingsConstants.SettingsKeys.Distance_Unit)

            // Maps the history sort type to the search_by code; All_Vehicles and
            // Individual_Vehicle share code 8 and are told apart by the extra keys added below.
            val searchByMapping = mapOf(
                Journey_Sort_Type.All_Vehicles to "8",
                Journey_Sort_Type.All_Drivers to "13",
                Journey_Sort_Type.Driver_Group to "12",
                Journey_Sort_Type.Vehicle_Group to "9",
                Journey_Sort_Type.Individual_Vehicle to "8",
                Journey_Sort_Type.Individual_Driver to "11"
            )
            params.put("search_by", searchByMapping[history.sortType].toString() )

            // At most one of these blocks runs, adding the selection keys that match the sort
            // type; lists are joined with the default comma-and-space separator, so ids a and b
            // are sent as "a, b".
            if(history.sortType == Journey_Sort_Type.All_Vehicles) {
                params["all_services"] = "true"
                params["all_devices"] = "true"
                params["all_devices_flag"] = "true"
            }

            if(history.sortType == Journey_Sort_Type.All_Drivers) {
                params["all_drivers"] = "true"
                params["all_drivers_flag"] = "true"
            }

            if(history.sortType == Journey_Sort_Type.Driver_Group) {
                params["driver_groups"] = history.groupsToSelect.joinToString()
            }

            if(history.sortType == Journey_Sort_Type.Vehicle_Group) {
                params["device_groups"] = history.groupsToSelect.joinToString()
            }

            if(history.sortType == Journey_Sort_Type.Individual_Vehicle) {
                params["services"] = history.vehiclesToSelect.joinToString()
            }

            if(history.sortType == Journey_Sort_Type.Individual_Driver) {
                params["services"] = history.vehiclesToSelect.joinToString()
                params["drivers"] = history.driversToSelect.joinToString()
            }

            // Explicit dates from history are used only when both are non-empty; otherwise the
            // fallback values are cut at the first space, keeping just the date part of a
            // date-and-time string.
            if(history.startDate != "" && history.endDate != "") {
                params["date_start"] = history.startDate
                params["date_end"] = history.endDate
            } else {
                params["date_start"] = startDateValue.split(" ")[0]
                params["date_end"] = endDateValue.split(" ")[0]
            }


        }catch (ex : Exception) {log.Log(ex.toString())}
        // An exception while building params is only logged, and the request is still posted with
        // the keys set so far; networkCall is set before posting so parseSuccess can tell which
        // reply arrived.
        networkCall = NetworkCalls.Fetch_Event_Videos_Summary
        PostNetworkRequest(urlConstructor.fetchEventVideosSummary(), getPostDataString( params), MEDIA_TYPE_FORM)

    }

    /**
     * The summary on VideoHelper is replaced and its counts recomputed before navigating, so the
     * driver picker reads the new data; navigation is posted to the UI thread and is skipped when
     * mActivity is null.
     */
    override fun parseSuccess(response: String) {
        log.LogLongEntry(response)
        stopSpinner()
        when(networkCall){
            NetworkCalls.Fetch_Event_Videos_Summary -> {
                VideoHelper.getInstance().eventVideos = gson.fromJson(response, EventVideoList::class.java) 
                VideoHelper.getInstance().setCounts()
                mActivity?.runOnUiThread(Runnable() {
                    NavigateTo(Fragments.Dashbcam_Driver_Picker) })
            }
            else -> {}
        }
    }

    /**
     * These failure callbacks add nothing to the handling BaseFragment already provides.
     */
    override fun parseSuccessfulFailure(response: String) {
        super.parseSuccessfulFailure(response)
    }

    override fun parseFailure(response: Response) {
        super.parseFailure(response)
    }

    override fun parseFailure() {
        super.parseFailure()
    }

}
