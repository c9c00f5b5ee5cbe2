/*
 * Lists the trips for the journey-history search held in `history`, with a segmented toggle
 * between a plain list and a map-style list, and opens the journey map for a chosen trip. Each
 * resume posts a history request built from `history` and `settings`. Its success callback posts a
 * second request for individual journeys with the same `params`, and that reply is flattened into
 * `theTrips` and shown. Both requests share the `networkCall` field, which `parseSuccess` reads to
 * tell the two replies apart, so the calls must run in that order. The map screen is reached by
 * placing a trip in `MapHelper.instance.theTripToShow` before navigating.
 */
package com.ixlavio.kinesis.views.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.RelativeLayout
import android.widget.TextView
import com.ixlavio.kinesis.R
import com.ixlavio.kinesis.baseclasses.BaseListFragment
import com.ixlavio.kinesis.common.FS
import com.ixlavio.kinesis.constants.Fragments
import com.ixlavio.kinesis.constants.NetworkCalls
import com.ixlavio.kinesis.constants.SettingsConstants
import com.ixlavio.kinesis.extensions.fsSend
import com.ixlavio.kinesis.extensions.fsShow
import com.ixlavio.kinesis.helperclasses.AnalyticsHelper
import com.ixlavio.kinesis.helperclasses.MapHelper
import com.ixlavio.kinesis.helpermethods.MEDIA_TYPE_FORM
import com.ixlavio.kinesis.helpermethods.getPostDataString
import com.ixlavio.kinesis.interfaces.JourneyHistorySelectionInterface
import com.ixlavio.kinesis.models.journeyhistorys.History
import com.ixlavio.kinesis.models.journeyhistorys.IndividualJourneyDay
import com.ixlavio.kinesis.models.journeyhistorys.IndividualJourneyGroup
import com.ixlavio.kinesis.models.journeyhistorys.IndividualJourneyHistory
import com.ixlavio.kinesis.models.journeyhistorys.IndividualJourneyTrip
import com.ixlavio.kinesis.views.adapters.SelectJourneyAdapter
import com.ixlavio.kinesis.views.adapters.SelectJourneyMapAdapter
import java.io.UnsupportedEncodingException
import java.text.SimpleDateFormat
import java.util.TimeZone
import kotlin.math.roundToInt

/**
 * `SelectJourneyAdapter` receives this fragment as its `JourneyHistorySelectionInterface`, so
 * adapter rows reach `SelectWithDates` below.
 */
class JourneyHistoryFragment: BaseListFragment(), JourneyHistorySelectionInterface {

    /**
     * Picks the adapter that `showList` builds. It is set to false on every `onResume`, so the
     * plain list is the default.
     */
    private var showMapView: Boolean = false

    private var thePopup: RelativeLayout? = null
    private var theDate: TextView? = null
    private var startLocation: TextView? = null
    private var endLocation: TextView? = null
    private var distance: TextView? = null
    private var journeyTime: TextView? = null
    private var theButton: LinearLayout? = null

    private var mapsOn: TextView? = null
    private var mapsOff: TextView? = null

    /**
     * Trips in display order. It stays empty until the individual-journeys reply is parsed, so the
     * first `updateList` in `onCreateView` shows an empty list.
     */
    var theTrips: ArrayList<IndividualJourneyTrip> = arrayListOf()
    var resetTheTrips: Boolean = false

    private var journeyHeaders: LinearLayout? = null

    /**
     * The `History` parsed from the `Get_History` reply.
     */
    var thisHistory: History? = null

    companion object {
        /**
         * The `Fragments` value is stored twice: as `fragmentID` and as its ordinal under "index"
         * in the arguments.
         */
        fun newInstance(index: Fragments): JourneyHistoryFragment {
            val f = JourneyHistoryFragment()
            val args = Bundle()
            f.fragmentID = index
            args.putInt("index", index.ordinal)
            f.arguments = args
            return f
        }
    }

    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {

        super.onCreateView(inflater, container, savedInstanceState)

        val theView = inflater.inflate(R.layout.fragment_journey_selector, container, false)

        // The popup starts hidden. The close button and every list-item click hide it again.
        thePopup = theView?.findViewById<View>(R.id.wrd_id_popup_layout) as RelativeLayout

        (theView.findViewById<View>(R.id.wrd_id_close_popup) as ImageButton).setOnClickListener {
            it?.fsSend(fragmentID, "Close")

            closePopup()
        }
        thePopup?.visibility = View.GONE

        theDate = theView.findViewById<View>(R.id.wrd_id_ij_date) as TextView
        startLocation = theView.findViewById<View>(R.id.wrd_id_ij_start) as TextView
        endLocation = theView.findViewById<View>(R.id.wrd_id_ij_end) as TextView
        distance = theView.findViewById<View>(R.id.wrd_id_ij_distance) as TextView
        journeyTime = theView.findViewById<View>(R.id.wrd_id_ij_drivetime) as TextView
        theButton = theView.findViewById<View>(R.id.wrd_id_show_journey_button) as LinearLayout
        journeyHeaders = theView.findViewById<View>(R.id.journey_list_headers) as LinearLayout

        theButton?.setOnClickListener {
            it?.fsSend(fragmentID)
            showMap()
        }

        mapsOn = theView.findViewById<View>(R.id.select_journey_maps_on) as TextView
        mapsOn?.setOnClickListener {
            it?.fsSend(fragmentID)
            showMapView = true
            updateList()
        }

        mapsOff = theView.findViewById<View>(R.id.select_journey_maps_off) as TextView
        mapsOff?.setOnClickListener {
            it?.fsSend(fragmentID)
            showMapView = false
            updateList()
        }

        // Runs before any data arrives so the toggle buttons get their colours straight away.
        updateList()

        mapsOff?.fsShow()
        mapsOn?.fsShow()
        theDate?.fsShow()
        distance?.fsShow()
        journeyTime?.fsShow()

        return theView
    }

    private fun closePopup() {

        thePopup?.visibility = View.GONE
    }

    private fun showMap() {

        NavigateTo(Fragments.Journey_Map)
    }

    private fun updateList() {

        log.Log("Updating list")

        sortButtons()
        showList()
    }

    /**
     * The active segment gets `segmentedOffText` on `segmentedonbg`, and the other gets the
     * opposite pair. In list mode that makes `mapsOff` the highlighted one.
     */
    public fun sortButtons() {
        if (!showMapView) {
            mapsOff?.setTextColor(segmentedOffText)
            mapsOff?.setBackgroundResource(R.drawable.segmentedonbg)
            mapsOn?.setTextColor(segmentedOnText)
            mapsOn?.setBackgroundResource(R.drawable.segmentedoffbg)
        } else {
            mapsOff?.setTextColor(segmentedOnText)
            mapsOff?.setBackgroundResource(R.drawable.segmentedoffbg)
            mapsOn?.setTextColor(segmentedOffText)
            mapsOn?.setBackgroundResource(R.drawable.segmentedonbg)
        }
    }

    private fun showList() {

        val theActivity = mActivity ?: return

        if (showMapView) {
            // Show the map list
            journeyHeaders?.visibility = View.GONE

            // Drops trips whose distance string exactly equals one of four zero spellings. Other
            // forms such as "0" or "0.000" still pass through to the map list.
            val tmpList = ArrayList<IndividualJourneyTrip>()
            for (trip in theTrips) {
                if ("0.00" != trip.distance && "00.00" != trip.distance && "0.0" != trip.distance && "00.0" != trip.distance) {
                    tmpList.add(trip)
                }
            }

            val adapter = SelectJourneyMapAdapter(theActivity, tmpList)
            // A new adapter replaces the old one on each call, so list positions always refer to
            // the list currently shown.
            listAdapter = adapter
            adapter.notifyDataSetChanged()
        } else {
            // Show the normal list
            journeyHeaders?.visibility = View.VISIBLE
            val adapter = SelectJourneyAdapter(theActivity, theTrips, this)
            listAdapter = adapter
            adapter.notifyDataSetChanged()
        }
    }

    override fun onListItemClick(l: ListView, v: View, position: Int, id: Long) {
        val parameters = mapOf(Pair("ScreenName", AnalyticsHelper.instance.ScreenName(fragmentID)))
        // The `!!` throws if the fragment is no longer attached to an activity.
        FS.event(mActivity!!, "TableRowSelected", parameters)

        // The item comes from the current adapter, so in map mode the position indexes the
        // filtered list, not `theTrips`.
        val item = listAdapter?.getItem(position) as IndividualJourneyTrip

        // Uses the same four zero-distance spellings as `showList`. In this branch no navigation
        // happens and any earlier trip is cleared from `MapHelper`.
        if (item.is_private || "0.00" == item.distance || "00.00" == item.distance || "0.0" == item.distance || "00.0" == item.distance) {
            // Private or 0 distance journey - nothing to show on the map

            thePopup?.visibility = View.GONE
            MapHelper.instance.theTripToShow = null
        } else {

            thePopup?.visibility = View.GONE
            MapHelper.instance.theTripToShow = item
            showMap()
        }
    }

    override fun onResume() {
        super.onResume()

        // Only the flag is reset here. The buttons and list change when `parseIndividualJourneys`
        // calls `updateList`.
        showMapView = false

        callHistory()
    }

    fun callHistory() {

        // The current selection is saved to settings before it is used to build the request.
        val serviceId: String = history.GetSelectedID()
        val searchType: String = history.GetSearchByType()
        val key: String = history.GetSearchType()

        settings.writeString(SettingsConstants.SettingsKeys.Selected_ID_Type, key)
        settings.writeString(SettingsConstants.SettingsKeys.Selected_Service_ID, serviceId)
        settings.writeString(SettingsConstants.SettingsKeys.Selected_Search_Type, searchType)

        // `params` is shared with `getIndividualJourneys`, so clearing it stops keys from an
        // earlier search leaking into this one. The ID is sent under the key named by
        // `GetSearchType`.
        params.clear()
        params["customer"] = settings.readString(SettingsConstants.SettingsKeys.Customer_ID)
        params[key] = serviceId
        params["search_by_type"] = searchType

        // An explicit range is sent only when both dates are non-empty. Otherwise the preset
        // number is sent instead.
        if ((history.endDate != "") && (history.startDate != "")) {
            params["date_start_utc"] = history.startDate
            params["date_end_utc"] = history.endDate
        } else {
            params["date_preset"] = "" + history.currentDateRange
        }

        params["user_timezone"] = TimeZone.getDefault().id
        params["distance_unit"] = settings.readString(SettingsConstants.SettingsKeys.Distance_Unit)

        // Must be set before posting so `parseSuccess` sends the reply down the right branch.
        networkCall = NetworkCalls.Get_History

        try {
            val bodyData = getPostDataString(params)

            // Post the request for the journey history
            PostNetworkRequest(urlConstructor.journeyHistory, bodyData, MEDIA_TYPE_FORM)
        } catch (e: UnsupportedEncodingException) {
            e.printStackTrace()
        }
    }

    override fun parseSuccess(response: String) {
        super.parseSuccess(response)

        if (networkCall == NetworkCalls.Get_History) {
            // The second request is started on the UI thread. If `activity` is null, the chain
            // stops here and the list is never refreshed.
            thisHistory = gson.fromJson<History>(response, History::class.java)

            activity?.runOnUiThread {
                getIndividualJourneys()
            }
        } else if (networkCall == NetworkCalls.Get_Individual_Journeys) {
            val ijh = gson.fromJson<IndividualJourneyHistory>(response, IndividualJourneyHistory::class.java)

            if (ijh.theGroups.size > 0) {
                // Driver details come from the first group only, formatted as "registration -
                // driver name". An empty reply sets them to an empty string.
                history.driverDetails = ijh.theGroups[0].vehicle_registration + " - " + ijh.theGroups[0].driver_name
            } else {
                history.driverDetails = ""
            }

            activity?.runOnUiThread {
                parseIndividualJourneys(ijh)
            }
        }
    }

    fun getIndividualJourneys() {
        // Reuses `params` exactly as `callHistory` left them, so it is only meaningful after
        // `callHistory` has run.
        networkCall = NetworkCalls.Get_Individual_Journeys

        try {
            val bodyData = getPostDataString(params)

            // Post the request for the individual journeys
            PostNetworkRequest(urlConstructor.individualJourneys, bodyData, MEDIA_TYPE_FORM)
        } catch (e: UnsupportedEncodingException) {
            e.printStackTrace()
        }
    }

    /**
     * Flattens groups, then days, then trips into one list, numbering trips from 1 within each day
     * before the whole list is reversed. For example, day A with trips a, b and day B with trip c
     * become a1, b2, c1, which reverse to c1, b2, a1.
     */
    fun parseIndividualJourneys(ijh: IndividualJourneyHistory) {
        var ijt: ArrayList<IndividualJourneyTrip> = arrayListOf()

        for (group: IndividualJourneyGroup in ijh.theGroups) {
            for (ijd: IndividualJourneyDay in group.thedays) {
                log.Log("DAY: " + ijd)

                var counter: Int = 1
                for (tdt: IndividualJourneyTrip in ijd.thedays) {
                    tdt.currentJourneyNumber = counter

                    // The first trip of a day carries the day totals
                    if (counter == 1) {
                        // Only the first trip of each day gets the day's totals, its first start
                        // time, its last end time and its rounded duration.
                        tdt.totalDistance = ijd.total_distance

                        tdt.full_day_date_start_utc = ijd.thedays.first().date_start_utc
                        tdt.full_day_date_end_utc = ijd.thedays.last().date_end_utc
                        // The duration is parsed as a double and rounded, so "3599.6" becomes
                        // 3600. A non-numeric string throws here.
                        tdt.full_day_duration = ijd.total_duration.toDouble().roundToInt()
                    }
                    ijt.add(tdt)
                    ++counter
                }
            }
        }

        ijt.reverse()

        theTrips = ijt
        // The flag is raised each time a new trip list replaces the old one.
        resetTheTrips = true

        updateList()
    }

    /**
     * Builds a one-off trip from the row's values and opens the map with it, instead of using a
     * trip from `theTrips`.
     */
    override fun SelectWithDates(
            start: String,
            end: String,
            duration: Int,
            distance: String,
            useUTC: Boolean
    ) {
        log.Log("VVV " + start + " WWW " + end + " ZZZ " + duration)

        // Whole seconds become zero-padded hours and minutes, and leftover seconds are dropped.
        // For example, 3725 gives hours 1 and minutes 2, so the result is "01:02". Hours of 100 or
        // more keep all their digits.
        val hours: Int = duration / 3600
        val minutes: Int = (duration - (hours * 3600)) / 60

        var tmpHours: String = "" + hours
        var tmpMims: String = "" + minutes

        if (tmpHours.length == 1) {
            tmpHours = "0" + hours
        }

        if (tmpMims.length == 1) {
            tmpMims = "0" + minutes
        }

        val ijt = IndividualJourneyTrip()
        ijt.date_start_utc = start
        ijt.date_end_utc = end

        // Both formats use the default time zone, so the clock time in the string is kept
        // unchanged. For example, "...T14:05:00" becomes "14:05". A string in any other shape
        // makes `parse` throw `ParseException`.
        val f0: SimpleDateFormat = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss")
        val f1: SimpleDateFormat = SimpleDateFormat("HH:mm")

        ijt.display_start_time = f1.format(f0.parse(start))
        ijt.display_end_time = f1.format(f0.parse(end))

        ijt.duration = tmpHours + ":" + tmpMims
        ijt.distance = distance

        log.Log("XXX " + ijt.date_start_utc + " YYY " + ijt.date_end_utc + " ZZZ " + ijt.duration)

        // Only the start, end, display times, duration and distance are set on the trip handed to
        // the map screen.
        MapHelper.instance.theTripToShow = ijt
        NavigateTo(Fragments.Journey_Map)
    }
}
