/*
 * Shows one driver's or vehicle's journey history as a summary panel over a map, fetched in two
 * chained requests. Once the map is ready, or on resume with a map already present, CallHistory
 * posts a history request. parseSuccess uses networkCall to tell the responses apart: the history
 * reply is stored in thisHistory and triggers LoadJourney, which posts an individual-journeys
 * request. That second reply goes through maphelper and into ShowJourney, which fills the text
 * views, draws markers and the route, and fits the camera. theTripToShow is created in
 * LoadJourney, so that call must come before the journeys reply is handled.
 */
package com.ixlavio.kinesis.views.fragments

import android.os.Bundle
import android.os.Handler
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.SupportMapFragment
import com.google.android.gms.maps.model.BitmapDescriptorFactory
import com.google.android.gms.maps.model.LatLngBounds
import com.google.android.gms.maps.model.Marker
import com.google.android.gms.maps.model.MarkerOptions
import com.ixlavio.kinesis.R
import com.ixlavio.kinesis.baseclasses.BaseMapFragment
import com.ixlavio.kinesis.common.LoggingService
import com.ixlavio.kinesis.communications.URLConstructor
import com.ixlavio.kinesis.constants.Fragments
import com.ixlavio.kinesis.constants.NetworkCalls
import com.ixlavio.kinesis.constants.SettingsConstants
import com.ixlavio.kinesis.extensions.fsShow
import com.ixlavio.kinesis.helpermethods.MEDIA_TYPE_FORM
import com.ixlavio.kinesis.helpermethods.getPostDataString
import com.ixlavio.kinesis.helpermethods.showAlert
import com.ixlavio.kinesis.models.journeyhistorys.History
import com.ixlavio.kinesis.models.journeyhistorys.IndividualJourneyTrip
import com.ixlavio.kinesis.models.journeyhistorys.JourneyResponse
import java.io.UnsupportedEncodingException
import java.text.DateFormat
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone

/**
 * Keeps the parsed history, the trip being drawn and the last route bounds between the two network
 * replies and later panel toggles.
 */
class JourneyHistoryFullMapFragment : BaseMapFragment() {

    private var mDriverName: TextView? = null
    var handler: Handler? = null
    private lateinit var viewToggle: ImageView
    private lateinit var infoLayout: LinearLayout
    /**
     * Starts as an empty History from the init block and is replaced by each parsed history
     * response.
     */
    private lateinit var thisHistory : History
    /**
     * Assigned only in LoadJourney, so it must have run before parseSuccess stores a journeys
     * result in it.
     */
    private lateinit var theTripToShow: IndividualJourneyTrip
    /**
     * Null until a journeys response is shown, so PadMap before then only sets padding and does
     * not move the camera.
     */
    private var latLngBnds: LatLngBounds? = null

    private var mMarker: Marker? = null
    private lateinit var mStartDateText: TextView
    private lateinit var mFinishDateText: TextView
    private lateinit var mStartTimeText: TextView
    private lateinit var mFinishTimeText: TextView
    private lateinit var mStartTimeTextAMPM: TextView
    private lateinit var mFinishTimeTextAMPM: TextView
    private lateinit var mDriveHourText: TextView
    private lateinit var mDriveMinuteText: TextView
    private lateinit var mDistanceTravelledText: TextView
    private lateinit var mNumJourneysText: TextView
    private lateinit var mJourneysButton: TextView

    init {
        thisHistory = History()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        super.onCreateView(inflater, container, savedInstanceState)
        val view: View = inflater.inflate(R.layout.fragment_journey_history_full_map, container, false)
        // getMapAsync calls back into this fragment, and CompleteMapReady then starts the first
        // history request.
        if (mapView == null) {
            val mapFrag = childFragmentManager.findFragmentById(R.id.fulljourneyhistorymap) as SupportMapFragment?
            mapFrag?.getMapAsync(this)
        }
        mStartDateText = view.findViewById(R.id.full_journey_start)
        mFinishDateText = view.findViewById(R.id.full_journey_end)
        mStartTimeText = view.findViewById(R.id.text_jhf_stime)
        mFinishTimeText = view.findViewById(R.id.text_jhf_ftime)
        mStartTimeTextAMPM = view.findViewById(R.id.text_jhf_stime_ampm)
        mFinishTimeTextAMPM = view.findViewById(R.id.text_jhf_ftime_ampm)
        mDriveHourText = view.findViewById(R.id.journey_history_map_hours)
        mDriveMinuteText = view.findViewById(R.id.journey_history_map_minutes)
        mDistanceTravelledText = view.findViewById(R.id.text_jhf_dtravelled)
        mNumJourneysText = view.findViewById(R.id.number_of_journeys)
        mDriverName = view.findViewById(R.id.drivername)
        mJourneysButton = view.findViewById(R.id.individual_journeys_button)

        viewToggle = view.findViewById(R.id.view_toggle)
        infoLayout = view.findViewById(R.id.infoBottomLayout)

        viewToggle.setOnClickListener {
            ToggleInfoView()
        }

        // Time, duration and distance fields stay blank until ShowJourney fills them.
        mStartTimeText.text = ""
        mFinishTimeText.text = ""
        mStartTimeTextAMPM.text = ""
        mFinishTimeTextAMPM.text = ""
        mDriveHourText.text = ""
        mDriveMinuteText.text = ""
        mDistanceTravelledText.text = ""

        mStartTimeText.fsShow()
        mFinishTimeText.fsShow()
        mStartTimeTextAMPM.fsShow()
        mFinishTimeTextAMPM.fsShow()
        mDriveHourText.fsShow()
        mDriveMinuteText.fsShow()
        mDistanceTravelledText.fsShow()
        mStartDateText.fsShow()
        mFinishDateText.fsShow()
        mNumJourneysText.fsShow()

        setPaddingMap(100)

        return view
    }

    /**
     * Sets left, top and right padding to 100 and varies only the bottom: 100 with the info panel
     * hidden, 350 with it shown. The route then stays above the panel, and the bounds refit uses 0
     * because the map padding already gives the margin.
     */
    fun PadMap(bottom: Int = 100) {
        mapView?.setPadding(100, 100, 100, bottom)
        if (latLngBnds != null)
            mapView?.animateCamera(
                CameraUpdateFactory.newLatLngBounds(
                    latLngBnds!!,
                    0
                )
            )
    }

    /**
     * Hiding slides the panel down by its own height over 500 ms and sets it GONE only when the
     * animation ends. Showing sets it VISIBLE first so the slide back up can be seen.
     */
    private fun ToggleInfoView() {
        if (infoLayout.visibility == View.VISIBLE) {
            infoLayout.animate()
                .translationY(infoLayout.height.toFloat())
                .setDuration(500)
                .withEndAction {
                    infoLayout.visibility = View.GONE
                }
            viewToggle.setImageResource(R.drawable.reduce)
            PadMap()
        } else {
            infoLayout.visibility = View.VISIBLE
            infoLayout.animate().translationY(0f).setDuration(500)
            viewToggle.setImageResource(R.drawable.expand)
            PadMap(350)
        }
    }

    override fun CompleteMapReady() {
        CallHistory()
    }

    companion object {
        /**
         * Stores the fragment id both on the instance and, as its ordinal, in the arguments under
         * "index".
         */
        fun newInstance(index: Fragments): JourneyHistoryFullMapFragment {
            val fragment = JourneyHistoryFullMapFragment()
            val args = Bundle()
            fragment.fragmentID = index
            args.putInt("index", index.ordinal)
            fragment.arguments = args
            return fragment
        }
    }

    /**
     * Always reopens the info panel. It refetches only if the map already exists, because the
     * first load is started by CompleteMapReady.
     */
    override fun onResume() {
        super.onResume()

        mDriverName?.text = history.titleToShow

        infoLayout.visibility = View.VISIBLE
        infoLayout.translationY = 0f
        viewToggle.setImageResource(R.drawable.expand)

        if (mapView != null) {
            CallHistory()
        }
    }

    /**
     * Sets up the map and construct all the journey details ready for the map to be populated
     * This gets called once the data is ready to be displayed.  (From getting the trip details)
     */
    private fun ShowJourney(response: JourneyResponse)
    {
        // Removes the markers and polyline of any earlier draw before adding new ones.
        mapView?.clear()

        val mDistanceUnit = settings.readString(SettingsConstants.SettingsKeys.Distance_Unit)
        var theUnit = mActivity?.getString(R.string.short_miles)
        // "2" selects kilometres
        if (mDistanceUnit == "2")
            theUnit = mActivity?.getString(R.string.text_jhf_km)

        // The total distance arrives as text. A value that can't be parsed becomes 0, which sends
        // the code to the no-journeys branch below.
        try {
            thisHistory.hTotal.distanceNum = thisHistory.hTotal.distance.toDouble()
        } catch (e: Exception) {
            thisHistory.hTotal.distanceNum = (0).toDouble()
        }

        // Draws only when the response has journeys, the trip holds the processed result and the
        // total distance is above zero. Otherwise the count is shown and an alert explains that
        // nothing is available.
        if (response.numberJourneys != 0 && theTripToShow.journeyResponse != null && thisHistory.hTotal.distanceNum > 0.0) {
            var hours = ""
            var minutes = ""

            // Prefers the display dates of the first summary entry and falls back to the trip's
            // own start and finish times.
            if (thisHistory.hSummary.size > 0) {
                setTimeForView(mStartTimeText,mStartTimeTextAMPM,mStartDateText,thisHistory.hSummary[0].displayStartDate)
                setTimeForView(mFinishTimeText,mFinishTimeTextAMPM,mFinishDateText,thisHistory.hSummary[0].displayEndDate)
            } else {
                setTimeForView(mStartTimeText,mStartTimeTextAMPM,mStartDateText,theTripToShow.journeyResponse!!.startTime)
                setTimeForView(mFinishTimeText,mFinishTimeTextAMPM,mFinishDateText,theTripToShow.journeyResponse!!.finishTime)
            }
            // A duration such as "2:45" gives hours "2" and minutes "45". Text with no colon
            // leaves the minutes blank.
            val timesArray = thisHistory.hTotal.duration.split(":").toTypedArray()
            if (timesArray.isNotEmpty()) {
                hours = timesArray[0]
            }
            if (timesArray.size > 1) {
                minutes = timesArray[1]
            }
            mDriveHourText.text = hours
            mDriveMinuteText.text = minutes
            mDistanceTravelledText.text = "${thisHistory.hTotal.distance} $theUnit"
            mNumJourneysText.text = thisHistory.hTotal.no_journeys.toString()

            if(response.startLatLng != null)
            {
                mapView?.addMarker(MarkerOptions().position(response.startLatLng!!)
                    .icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_journey_start)))
            }

            if(response.endLatLng != null)
            {
                mapView?.addMarker(MarkerOptions().position(response.endLatLng!!)
                    .icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_journey_end)))
            }

            // The route is drawn in red with a width from resources, and it gets the highest
            // z-index so it stays above other map overlays.
            if (response.polylineOptions.points.isNotEmpty()) {
                val myActivity = mActivity
                if (myActivity != null) {
                    mapView?.addPolyline(
                        response.polylineOptions.color(
                            myActivity.resources.getColor(
                                R.color.red
                            )
                        )
                            .width(
                                myActivity.resources.getInteger(R.integer.mapline)
                                    .toFloat()
                            )
                            .zIndex(Float.MAX_VALUE)
                    )
                }
            }


            // Bounds are kept so later panel toggles can refit the camera. The bottom padding is
            // 350 because the panel is visible at this point.
            latLngBnds = response.latLngBounds
            mapView?.isTrafficEnabled = false

            PadMap(350)

            mJourneysButton.alpha = 1F
            mJourneysButton.setOnClickListener {
                NavigateTo(Fragments.Driver_Journey_History)
            }
            stopSpinner()
        } else {
            // With nothing to show, the journeys button is dimmed and its click does nothing.
            mNumJourneysText.text = thisHistory.hTotal.no_journeys.toString()
            mJourneysButton.alpha = 0.5F
            mJourneysButton.setOnClickListener { }
            stopSpinner()
            mActivity?.let {
                showAlert(
                    it.window.context,
                    R.string.app_name,
                    R.string.text_jhf_message_6
                )
            }
        }

    }

    /**
     * Parses time as a two-digit day, month, four-digit year and 24-hour time, separated as in the
     * pattern. The first view gets the time in 24-hour form, so the AM/PM view is hidden. The
     * third view gets the date in the resource pattern plus "/yyyy", upper-cased. If parsing
     * fails, the views keep their text and only a log line is written.
     */
    fun setTimeForView(textView1: TextView, textView2: TextView, textView3: TextView, time: String ) {

        log!!.Log("Getting time: $time")
        // Without an explicit locale or zone, SimpleDateFormat uses the device defaults for both
        // parsing and display.
        val format: DateFormat = SimpleDateFormat("dd MM yyyy HH:mm")
        var dataDate: Date? = null
        try {
            dataDate = format.parse(time)
            val tformat = SimpleDateFormat("HH:mm")
            val forTime = tformat.format(dataDate!!)
            textView1.text = forTime
            textView2.visibility = View.GONE

            val customFormat = mActivity?.resources?.getString(R.string.dateformat) + "/yyyy"
            val df2 = SimpleDateFormat(customFormat)
            val dprintdate = df2.format(dataDate)
            textView3.text = dprintdate.uppercase(Locale.getDefault())
        } catch (e: Exception) {
            log!!.Log("Errored Getting time: $time")
        }
        log!!.Log("Finished Getting time: $time")
    }

    /**
     * Uses the history's chosen dates, or the History fallback dates when they are empty, as the
     * UTC range of the journeys request. It also saves the current selection to settings before
     * posting.
     */
    private fun LoadJourney() {

        theTripToShow = IndividualJourneyTrip()
        theTripToShow.date_start_utc = history.startDate.ifEmpty { history.StartDateForJourneys() }
        theTripToShow.date_end_utc = history.endDate.ifEmpty { history.EndDateForJourneys() }

        val theType = history.GetSelectedID()
        val theSearchType = history.GetSearchByType()
        val theSearchValue = history.GetSearchType()

        settings.writeString(SettingsConstants.SettingsKeys.Selected_ID_Type, theSearchValue)
        settings.writeString(SettingsConstants.SettingsKeys.Selected_Service_ID, theType)
        settings.writeString(SettingsConstants.SettingsKeys.Selected_Search_Type, theSearchType)

        params.clear()
        params["customer"] = settings.readString(SettingsConstants.SettingsKeys.Customer_ID)
        // The parameter name itself is the search type from the history, with the selected id as
        // its value.
        params[theSearchValue] = theType
        params["search_by_type"] = theSearchType
        params["date_start_utc"] = theTripToShow.date_start_utc
        params["date_end_utc"] = theTripToShow.date_end_utc
        params["distance_unit"] = settings.readString(SettingsConstants.SettingsKeys.Distance_Unit)
        params["user_timezone"] = TimeZone.getDefault().id

        // Must be set before posting, because parseSuccess routes the reply by this value.
        networkCall = NetworkCalls.Get_Individual_Journeys
        try {
            val postData = params.getPostDataString()
            LoggingService.sharedService.Log(postData)
            PostNetworkRequest(URLConstructor.constructor.miniJourneys, postData, MEDIA_TYPE_FORM)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Builds the history request from the current selection. It clears params first, so no keys
     * are left over from an earlier journeys request.
     */
    fun CallHistory() {
        params.clear()
        val theType = history.GetSelectedID()
        val theSearchType = history.GetSearchByType()
        val theSearchValue = history.GetSearchType()
        params["customer"] = settings.readString(SettingsConstants.SettingsKeys.Customer_ID)
        params[theSearchValue] = theType
        params["search_by_type"] = theSearchType
        // History is requested by the chosen dates when both are set, else by the preset range. The
        // journey request sends explicit UTC start and end dates instead.
        if (history.endDate != "" && history.startDate != "") {
            params["date_start_utc"] = history.startDate
            params["date_end_utc"] = history.endDate
        } else {
            params["date_preset"] = history.currentDateRange.toString()
        }
        params["user_timezone"] = TimeZone.getDefault().id
        params["distance_unit"] = settings.readString(SettingsConstants.SettingsKeys.Distance_Unit)
        networkCall = NetworkCalls.Get_History
        try {
            val postData = params.getPostDataString()
            log?.Log(postData)
            // Only an encoding failure while building the post data is caught here. It is printed,
            // and no request is sent.
            val theURL = urlConstructor.journeyHistory

            PostNetworkRequest(theURL, postData, MEDIA_TYPE_FORM)
        } catch (e: UnsupportedEncodingException) {
            e.printStackTrace()
        }
    }

    /**
     * The reply is matched to the request by networkCall, so only one request of this fragment
     * should be in flight at a time. Any parse failure is printed and leaves the screen as it was.
     */
    override fun parseSuccess(response: String) {
        try {
            if (networkCall == NetworkCalls.Get_History) {
                thisHistory = gson.fromJson(response, History::class.java)
                // LoadJourney reads and writes settings and starts the next request, so it runs on
                // the UI thread like the other view-facing work.
                activity?.runOnUiThread {
                    LoadJourney()
                }
            } else if (networkCall == NetworkCalls.Get_Individual_Journeys) {
                // The raw JSON is turned into a journey object and processed into markers, a
                // polyline and bounds. The result is stored on the trip before ShowJourney checks
                // that it is set.
                val journeyResponse = maphelper.createFullJourneyObject(response)
                val result = maphelper.processFullJourney(journeyResponse)
                theTripToShow.journeyResponse = result
                mActivity?.runOnUiThread {
                    ShowJourney(result)
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }


}
