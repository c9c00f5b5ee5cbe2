/*
 * Shows one journey-history trip on a map, in two modes: a summary view and a step-by-step
 * playback of the recorded points. The trip comes from the MapHelper singleton in CompleteMapReady
 * or onResume and goes to LoadJourney. LoadJourney either posts a network request, whose reply
 * parseSuccess turns into a JourneyResponse, or reuses the response the trip already holds; both
 * paths end in ShowCurrentJourney, which fills data and draws the summary. ShowCurrentPlayback
 * redraws the map for playback, and from there a Timer or the seek bar drives setJourneyStep,
 * which moves a van marker through data. currentResponse, data, currentTimerPosition and
 * isPlayback are shared by all these paths, so playback only has content after ShowCurrentJourney
 * has filled data.
 */
package com.ixlavio.kinesis.views.fragments

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.os.Handler
import android.os.SystemClock
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.LinearInterpolator
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.SeekBar
import android.widget.TextView
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.SupportMapFragment
import com.google.android.gms.maps.model.BitmapDescriptorFactory
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.LatLngBounds
import com.google.android.gms.maps.model.Marker
import com.google.android.gms.maps.model.MarkerOptions
import com.ixlavio.kinesis.R
import com.ixlavio.kinesis.baseclasses.BaseMapFragment
import com.ixlavio.kinesis.communications.URLConstructor
import com.ixlavio.kinesis.constants.Fragments
import com.ixlavio.kinesis.constants.SettingsConstants
import com.ixlavio.kinesis.extensions.fsShow
import com.ixlavio.kinesis.helperclasses.MapHelper
import com.ixlavio.kinesis.helpermethods.MEDIA_TYPE_FORM
import com.ixlavio.kinesis.helpermethods.getEventName
import com.ixlavio.kinesis.helpermethods.getPostDataString
import com.ixlavio.kinesis.models.journeyhistorys.IndividualJourneyTrip
import com.ixlavio.kinesis.models.journeyhistorys.JourneyData
import com.ixlavio.kinesis.models.journeyhistorys.JourneyResponse
import com.ixlavio.kinesis.models.newJourneyHistory.JourneyBase
import com.ixlavio.kinesis.models.newJourneyHistory.JourneyEvent
import java.io.IOException
import java.io.UnsupportedEncodingException
import java.text.SimpleDateFormat
import java.util.TimeZone
import java.util.Timer
import java.util.TimerTask

class JourneyHistoryMapFragment : BaseMapFragment() {

    private lateinit var mStartTimeText: TextView
    private lateinit var mFinishTimeText: TextView
    private lateinit var mStartTimeTextAMPM: TextView
    private lateinit var mFinishTimeTextAMPM: TextView
    private lateinit var mDriveHourText: TextView
    private lateinit var mDriveMinuteText: TextView
    private lateinit var mDistanceTravelledText: TextView

    private lateinit var mStartDateText: TextView
    private lateinit var mFinishDateText: TextView

    private var myJourney: JourneyResponse? = null
    /**
     * Trip being displayed; set by LoadJourney and cleared in onResume. ShowCurrentJourney reads
     * its times, duration, distance and end address with !!, so a null here ends that method in
     * its catch block.
     */
    private var theTripToShow: IndividualJourneyTrip? = null

    // Playback
    private var mPlayackTimer: Timer? = null
    /**
     * Null mPlayackTimer means playback is stopped; PlayPlayback uses that null check to decide
     * between starting and stopping.
     */
    private var mPlayackTimerTask: TimerTask? = null
    private lateinit var mPlaybackButton: TextView
    private lateinit var playButton: ImageView
    private lateinit var playbackLocation: TextView
    private lateinit var playbackSpeed: TextView
    private lateinit var playbackStatus: TextView
    private lateinit var playbackTime: TextView
    lateinit var journeyPlaybackPopup: LinearLayout
    lateinit var journeyPlaybackClose: View
    private lateinit var mPlaybackSeek: SeekBar

    /**
     * Route bounds saved by ShowCurrentJourney and ShowCurrentPlayback so PadMap can re-fit the
     * camera after a panel changes height.
     */
    private var latLngBnds: LatLngBounds? = null

    private lateinit var mSpeedValue: TextView
    private lateinit var mSpeedMeasure: TextView

    private lateinit var mSpeedCircle: ImageView
    /**
     * Selects which bottom panel ToggleInfoView acts on: the playback popup when true, infoLayout
     * when false.
     */
    private var isPlayback = false
    /**
     * The single van marker used in playback; set to null in ShowCurrentPlayback because
     * mapView.clear() has already removed it from the map.
     */
    private var mMarker: Marker? = null
    private lateinit var viewToggle: ImageView
    private lateinit var infoLayout: LinearLayout
    private lateinit var locationView: LinearLayout
    /**
     * Response currently drawn; the summary and the playback drawing both read from it.
     */
    var currentResponse: JourneyResponse = JourneyResponse()


    /**
     * Per-point telemetry copied from currentResponse in ShowCurrentJourney; seek bar progress and
     * currentTimerPosition are indexes into this list.
     */
    private var data: ArrayList<JourneyData> = arrayListOf()
    private var shouldanimate: Boolean = true

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        super.onCreateView(inflater, container, savedInstanceState)

        // Inflate the layout for this fragment
        val view = inflater.inflate(R.layout.fragment_journey_history_map, container, false)

        // The map is requested only once; getMapAsync(this) makes this fragment the callback that
        // receives it.
        if (mapView == null) {
            val mapFragment = childFragmentManager.findFragmentById(R.id.journeyhistorymap) as SupportMapFragment?
            mapFragment?.getMapAsync(this)
        }

        // Drive Information
        mStartTimeText = view.findViewById(R.id.text_jhf_stime) as TextView
        mFinishTimeText = view.findViewById(R.id.text_jhf_ftime) as TextView
        mStartDateText = view.findViewById(R.id.sDate) as TextView
        mFinishDateText = view.findViewById(R.id.eDate) as TextView

        mStartTimeTextAMPM = view.findViewById(R.id.text_jhf_stime_ampm) as TextView
        mFinishTimeTextAMPM = view.findViewById(R.id.text_jhf_ftime_ampm) as TextView

        mDriveHourText = view.findViewById(R.id.journey_history_map_hours) as TextView
        mDriveMinuteText = view.findViewById(R.id.journey_history_map_minutes) as TextView

        mDistanceTravelledText = view.findViewById(R.id.text_jhf_dtravelled) as TextView
        mPlaybackButton = view.findViewById(R.id.journey_playback_button) as TextView
        journeyPlaybackPopup = view.findViewById(R.id.journey_playback_popup) as LinearLayout
        journeyPlaybackClose = view.findViewById(R.id.journey_playback_close) as View
        journeyPlaybackClose.setOnClickListener {
            HidePlayback()
        }

        // ShowCurrentJourney replaces this listener later, with a no-op for a journey still in
        // progress.
        mPlaybackButton.setOnClickListener { ShowCurrentPlayback() }
        locationView = view.findViewById(R.id.jh_location_layout) as LinearLayout

        playbackLocation = view.findViewById(R.id.playback_location) as TextView
        playbackSpeed = view.findViewById(R.id.playback_speed) as TextView
        playbackStatus = view.findViewById(R.id.playback_status) as TextView
        playbackTime = view.findViewById(R.id.playback_time) as TextView
        mPlaybackSeek = view.findViewById(R.id.playback_seekbar) as SeekBar

        mSpeedMeasure = view.findViewById(R.id.wrd_speed_measure) as TextView
        mSpeedValue = view.findViewById(R.id.wrd_speed_value) as TextView
        mSpeedCircle = view.findViewById(R.id.speed_circle) as ImageView

        playButton = view.findViewById(R.id.playack_play) as ImageView
        playButton.setOnClickListener { PlayPlayback() }

        // Blanked so no values from an earlier trip show before the new journey is drawn.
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

        viewToggle = view.findViewById(R.id.view_toggle) as ImageView
        infoLayout = view.findViewById(R.id.infoBottomLayout) as LinearLayout
        viewToggle.setOnClickListener {
            ToggleInfoView()
        }

        setPaddingMap(100)

        return view
    }

    /**
     * Sets map padding of 100 on three sides and the given bottom, then fits latLngBounds with
     * zero extra padding, so the padding alone keeps the route clear of the bottom panel.
     * PadMap(500) is used while a panel is expanded and the default 100 while it is collapsed. Any
     * exception, such as when no bounds are stored yet, is swallowed.
     */
    fun PadMap(bottom: Int = 100) {
        try {
            mapView?.setPadding(100, 100, 100, bottom)
            mapView?.animateCamera(CameraUpdateFactory.newLatLngBounds(latLngBnds, 0))

        } catch (e: Exception) {

        }
    }

    /**
     * When the relevant panel is visible, it slides down by its own height over 500 ms and then
     * becomes GONE, the icon changes to reduce and the bottom padding returns to 100. Otherwise
     * the panel is made visible and slides back to 0, the icon changes to expand and the bottom
     * padding becomes 500.
     */
    private fun ToggleInfoView() {
        if (isPlayback) {
            infoLayout.visibility = View.GONE
            if (journeyPlaybackPopup.visibility == View.VISIBLE) {
                journeyPlaybackPopup.animate()?.translationY((journeyPlaybackPopup.height).toFloat())
                        ?.setDuration(500)
                        ?.withEndAction {
                            journeyPlaybackPopup.visibility = View.GONE
                        }
                viewToggle.setImageResource(R.drawable.reduce)
                PadMap()
            } else {
                journeyPlaybackPopup.visibility = View.VISIBLE
                journeyPlaybackPopup.animate()?.translationY((0).toFloat())
                viewToggle.setImageResource(R.drawable.expand)
                PadMap(500)
            }
        } else {
            // In summary mode the playback popup is forced hidden first, so only infoLayout can be
            // toggled.
            journeyPlaybackPopup.visibility = View.GONE
            if (infoLayout.visibility == View.VISIBLE) {
                infoLayout.animate()?.translationY((infoLayout.height).toFloat())
                        ?.setDuration(500)
                        ?.withEndAction {
                            infoLayout.visibility = View.GONE
                        }
                viewToggle.setImageResource(R.drawable.reduce)
                PadMap()
            } else {
                infoLayout.visibility = View.VISIBLE
                infoLayout.animate()?.translationY(0f)
                viewToggle.setImageResource(R.drawable.expand)
                PadMap(500)
            }
        }
    }

    override fun CompleteMapReady() {
        // Nothing is drawn when MapHelper holds no trip.
        if (MapHelper.getInstance()?.theTripToShow != null) {
            val theTripToShow = MapHelper.getInstance()?.theTripToShow
            theTripToShow.let {
                LoadJourney(it as IndividualJourneyTrip)
            }
        }
    }

    override fun onResume() {
        super.onResume()
        AddTitle(history.titleToShow)
        // Every return to this fragment leaves playback and starts again from point 0.
        // theTripToShow is cleared before HidePlayback so its redraw check fails, and the load
        // below does the drawing instead.
        isPlayback = false
        theTripToShow = null
        viewToggle.setImageResource(R.drawable.expand)
        HidePlayback()
        currentTimerPosition = 0
        mPlaybackSeek.progress = 0

        // Loads only if the map is already available; otherwise CompleteMapReady loads the trip
        // once the map arrives.
        if (mapView != null) {
            MapHelper.getInstance()?.theTripToShow?.let { LoadJourney(it) }
        }
    }

    override fun onPause() {
        // Stops the playback timer so its task no longer posts UI work while the fragment is
        // paused.
        mPlayackTimer?.cancel()
        mPlayackTimer = null
        super.onPause()
    }

    /**
     * Index in data of the next playback step. The timer task, the seek bar listener and the jump
     * check in setJourneyStep all read or write it.
     */
    private var currentTimerPosition = 0

    /**
     * Acts as a play/stop toggle. It does nothing when data is empty. Each play centres on the
     * start point and zooms to 13.
     */
    private fun PlayPlayback() {
        if (!data.isEmpty()) {
            // Move map position
            if (theTripToShow?.journeyResponse != null && theTripToShow?.journeyResponse?.startLatLng != null) {
                val newLatLng = CameraUpdateFactory.newLatLng(theTripToShow?.journeyResponse?.startLatLng)
                mapView?.moveCamera(newLatLng)
            }

            // Zoom to 13.0f
            val zl = CameraUpdateFactory.zoomTo(13.0f)
            mapView?.animateCamera(zl)

            if (mPlayackTimer == null) {
                // A finished run wraps back to the first point.
                if (currentTimerPosition >= data.size)
                    currentTimerPosition = 0
                mPlayackTimerTask = object : TimerTask() {
                    override fun run() {
                        // TimerTask runs on the timer's background thread, so the seek bar and
                        // button changes are posted to the UI thread.
                        activity?.runOnUiThread {
                            // Setting progress fires the seek bar listener, which calls
                            // setJourneyStep; that is how the van moves. With 3 points the ticks
                            // set progress to 0, 1 and 2, and after the third tick the position
                            // reaches 3, so the timer stops and the position resets to 0.
                            mPlaybackSeek.progress = currentTimerPosition
                            currentTimerPosition++

                            if (currentTimerPosition >= data.size) {
                                mPlayackTimer?.cancel()
                                mPlayackTimer = null
                                playButton.setImageResource(R.drawable.play)
                                currentTimerPosition = 0
                            }

                        }

                    }
                }
                mPlayackTimer = Timer()
                log.Log("Playback timer")
                // First step after 50 ms, then one every 500 ms. That matches animateMarker's 500
                // ms glide, so each glide ends as the next step starts.
                mPlayackTimer?.schedule(mPlayackTimerTask, 50, 500)
                playButton.setImageResource(R.drawable.stop)
            } else {
                // Stopping keeps currentTimerPosition, so the next play resumes from the same
                // point.
                mPlayackTimer?.cancel()
                mPlayackTimer = null
                playButton.setImageResource(R.drawable.play)
            }
        }
    }

    /**
     * Leaves playback. It cancels the pending van animation frame and the timer, resets the
     * position and seek bar, and redraws the summary when a response exists, which clears the
     * playback markers. It then swaps the popup out for the info panel.
     */
    private fun HidePlayback() {
        isPlayback = false
        runnable?.let { handler?.removeCallbacks(it) }
        mPlayackTimer?.cancel()
        mPlayackTimer = null
        playButton.setImageResource(R.drawable.play)
        currentTimerPosition = 0
        mPlaybackSeek.progress = 0
        if (theTripToShow?.journeyResponse != null) {
            ShowCurrentJourney()
        }

        infoLayout.visibility = View.VISIBLE
        infoLayout.animate()?.translationY(0f)
        journeyPlaybackPopup.animate()?.translationY((journeyPlaybackPopup.height).toFloat())
                ?.setDuration(500)
                ?.withEndAction {
                    journeyPlaybackPopup.visibility = View.GONE
                }
    }

    /**
     * Enters playback. It clears the map, shows the first point's details and draws event pins,
     * start and end markers and the route. It then fits the bounds with a 500 bottom padding and
     * shows the popup. It relies on data having been filled by ShowCurrentJourney; with an empty
     * list, data.get(0) throws, the error is logged and the seek bar maximum stays unchanged.
     */
    private fun ShowCurrentPlayback() {
        mMarker = null
        isPlayback = true

        // Recenter
        // Show Play Popup
        val journeyResponse: JourneyResponse = currentResponse

        mapView?.clear()

        // The location row is hidden for core customers.
        if (core.IsCoreCustomer()) {
            locationView.visibility = View.GONE
        } else {
            locationView.visibility = View.VISIBLE
        }

        if (journeyResponse != null) {
            try {

                // Locations of "N/A" are shown as blank text.
                if (!data.get(0).eventLocation.equals("N/A", ignoreCase = true))
                    playbackLocation.text = data.get(0).eventLocation
                else
                    playbackLocation.text = ""

                playbackSpeed.text = data.get(0).speed_limit_text
                playbackStatus.text = getEventName(context, data.get(0).event_type_text)
                playbackTime.text = data.get(0).time_text

                mSpeedMeasure.text = data.get(0).speed_measure_text
                mSpeedValue.text = data.get(0).speed

                // Maximum is size - 1, so each progress value is one valid index: 120 points give
                // progress 0 to 119.
                mPlaybackSeek.max = data.size - 1

            } catch (e: Exception) {
                e?.message?.let { log.LogError(it) }
            }

            // Every progress change, from the user or the timer, becomes the current position and
            // moves the van to that point.
            mPlaybackSeek.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
                override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
                    currentTimerPosition = progress
                    setJourneyStep(currentTimerPosition)
                }

                override fun onStartTrackingTouch(seekBar: SeekBar) {
                }

                override fun onStopTrackingTouch(seekBar: SeekBar) {
                }
            })

            // Add the points
            for (myData in data) {
                // Only points with a non-empty eventName get a pin, whose icon comes from
                // maphelper.findPinFor(iconId). Pins use zIndex 1, below the start and end markers
                // at 100.
                if (myData.eventName != null && myData.eventName.length > 0) {
                    // Add a marker
                    log.Log("Data: " + myData.eventName + " - Severity: " + myData.iconId + " (" + myData.percentage_over_speed_limit + ")")
                    val desir = BitmapDescriptorFactory.fromResource(maphelper.findPinFor(myData.iconId))

                    mapView?.addMarker(MarkerOptions()
                            .position(LatLng(myData.latitude, myData.longitude))
                            .zIndex(1.0f)
                            .draggable(false)
                            .icon(desir)
                            .visible(true))
                }
            }


            if (journeyResponse?.startLatLng != null) {
                mapView?.addMarker(MarkerOptions()
                        .icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_journey_start))
                        .position(journeyResponse.startLatLng)
                        .zIndex(100f))

            }


            if (journeyResponse?.endLatLng != null) {
                mapView?.addMarker(MarkerOptions()
                        .icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_journey_end))
                        .position(journeyResponse.endLatLng)
                        .zIndex(100f))
            }


            // The route is drawn in red, with the width taken from a resource, on top of
            // everything. It is drawn only with an attached activity and at least one point.
            if (mActivity != null && journeyResponse.polylineOptions?.points != null && journeyResponse.polylineOptions.points.size > 0) {
                mapView?.addPolyline(journeyResponse.polylineOptions
                        ?.color(resources.getColor(R.color.red))
                        ?.width(mActivity!!.resources.getInteger(R.integer.mapline).toFloat())
                        ?.zIndex(Float.MAX_VALUE))
            }

            // Kept for PadMap, which the next line uses to fit the route above the 500 px popup.
            latLngBnds = journeyResponse.latLngBounds


            mapView?.isTrafficEnabled = false


            PadMap(500)
        }

        // The summary panel and the playback popup are never shown together.
        infoLayout.visibility = View.GONE
        journeyPlaybackPopup.visibility = View.VISIBLE
        journeyPlaybackPopup.animate()?.translationY((0).toFloat())

    }


    /**
     * Shows data[pos] in the popup, colours the speed circle and moves the van. A position outside
     * the list returns without doing anything.
     */
    private fun setJourneyStep(pos: Int) {

        if (data.size <= pos) {
            return
        }
        val theData: JourneyData = data[pos]
        try {
            if (!theData.eventLocation.equals("N/A", ignoreCase = true))
                playbackLocation?.text = theData.eventLocation
            else
                playbackLocation?.text = ""

            playbackSpeed?.text = theData.speed_limit_text
            playbackStatus?.text = getEventName(context, theData.event_type_text)
            playbackTime?.text = theData.time_text

            mSpeedMeasure?.text = theData.speed_measure_text
            mSpeedValue?.text = theData.speed
        } catch (e: Exception) {
            e?.message?.let { log.LogError(it) }
            log.LogError(theData.toString())
        }


        // The circle is red when the point is over the speed limit, its event type contains
        // "SPEED", or its event type equals "13"; otherwise it is black.
        if (theData.percentage_over_speed_limit > 0 || theData.event_type.contains("SPEED") || theData.event_type.equals("13")) {
            mSpeedCircle.setImageResource(R.drawable.ic_playback_speed_circle_red)
        } else {
            mSpeedCircle.setImageResource(R.drawable.ic_playback_speed_circle_black)
        }

        // A jump of more than one step, such as dragging from 10 to 40, cancels any glide in
        // flight and drops a fresh van straight at the target. An adjacent step, such as the timer
        // going from 10 to 11, glides instead. The listener sets currentTimerPosition equal to pos
        // before this check runs.
        if (Math.abs(oldtimerPosition - currentTimerPosition) > 1) {
            shouldanimate = false

            if (handler != null) {
                runnable?.let { handler?.removeCallbacks(it) }
            }

            // Removes the old van so at most one is on the map.
            mMarker?.remove()

            val desir = BitmapDescriptorFactory.fromResource(R.drawable.van)
            // Van Icon, nothing else
            mMarker = mapView?.addMarker(MarkerOptions()
                    .position(LatLng(data[pos].latitude, data[pos].longitude))
                    .zIndex(999.0f)
                    .draggable(false)
                    .icon(desir)
                    .visible(true))

        } else {

            // The first step after entering playback has no van, because ShowCurrentPlayback set
            // it to null, so one is created at the target; the glide that follows then starts and
            // ends at the same place.
            if (mMarker == null) {
                val desir = BitmapDescriptorFactory.fromResource(R.drawable.van)

                // Van Icon, nothing else
                mMarker = mapView?.addMarker(MarkerOptions()
                        .position(LatLng(data[pos].latitude, data[pos].longitude))
                        .zIndex(999.0f)
                        .draggable(false)
                        .icon(desir)
                        .visible(true))
            }
            animateMarker(mMarker!!, LatLng(data[pos].latitude, data[pos].longitude), false)
        }

        // Saved so the next call can tell a jump from an adjacent step.
        oldtimerPosition = currentTimerPosition
    }

    /**
     * Hold the latest animation; HidePlayback and the jump branch cancel it through these. Each
     * animateMarker call replaces both, so only the newest animation can be cancelled.
     */
    var handler: Handler? = null
    private var runnable: Runnable? = null
    private var oldtimerPosition = 0

    /**
     * Glides the marker from its current position to toPosition over 500 ms, posting a frame every
     * 16 ms, and moves the camera with it each frame. The start point is passed through the screen
     * projection and back. Each frame sets lat/lng to t * target + (1 - t) * start with t =
     * elapsed / 500, so at 250 ms the marker is halfway. Once t reaches 1, the marker is hidden or
     * shown according to hideMarker.
     */
    fun animateMarker(marker: Marker, toPosition: LatLng,
                      hideMarker: Boolean) {
        try {
            log.LogBool(hideMarker, "Marker hidden")
            handler = Handler()
            val start = SystemClock.uptimeMillis();
            val proj = mapView?.getProjection();
            val startPoint = proj?.toScreenLocation(marker.getPosition());
            val startLatLng = proj?.fromScreenLocation(startPoint)
            val duration: Long = 500;


            val interpolator = LinearInterpolator();

            runnable = object : Runnable {
                override fun run() {
                    val elapsed = SystemClock.uptimeMillis() - start;
                    val t = interpolator.getInterpolation(elapsed.toFloat()
                            / duration);
                    val lng = t * toPosition.longitude + (1 - t) *
                            startLatLng!!.longitude;
                    val lat = t * toPosition.latitude + (1 - t) *
                            startLatLng!!.latitude;

                    val cu = CameraUpdateFactory.newLatLng(LatLng(lat, lng));

                    marker.setPosition(LatLng(lat, lng));

                    mapView?.moveCamera(cu)
                    if (t < 1.0) {
                        // Post again 16ms later.
                        handler?.postDelayed(this, 16);
                    } else {
                        if (hideMarker) {
                            marker.setVisible(false);
                        } else {
                            marker.setVisible(true);
                        }
                    }
                }
            }

            handler?.post(runnable);

        } catch (e: Exception) {
            // Errors are passed to parseFailure and logged; the marker stays where it was.
            e?.message?.let { parseFailure(it); log.LogError("XX - " + it.toString()) }
        }
    }


    /**
     * Draws the summary view. It clears the map, copies the point list into data, fills the times,
     * duration and distance, and enables or disables playback. It draws start, end and route
     * markings, fits the camera, and adds numbered pins. It runs only with an attached activity,
     * and any exception is logged, which can leave the map partly drawn.
     */
    private fun ShowCurrentJourney() {
        stopSpinner()
        val journeyResponse: JourneyResponse = currentResponse

        try {
            mActivity?.also {
                mapView?.clear()
                data = journeyResponse.journeyDataList

                // Read Units

                val distanceunits = settings?.readString(SettingsConstants.SettingsKeys.Distance_Unit)
                var distanceunit = it.getString(R.string.short_miles);
                if (distanceunits.equals("2")) {
                    distanceunit = it.getString(R.string.text_jhf_km)
                }

                setTimeForView(mStartTimeText, theTripToShow!!.display_start_time)

                setTimeForView(mFinishTimeText, theTripToShow!!.display_end_time)
                // Duration is "HH:MM": "01:25" shows 01 hours and 25 minutes. Durations of 00:00
                // to 00:05 hide the playback button.
                val times = theTripToShow!!.duration.split(":").toList()
                when (theTripToShow?.duration) {
                    "00:00", "00:01", "00:02", "00:03", "00:04", "00:05" -> {
                        HidePlaybackButton()
                    }
                    else -> ShowPlaybackButton()
                }

                mDriveHourText.text = times[0]
                mDriveMinuteText.text = times[1]
                mDistanceTravelledText.text = theTripToShow?.distance.toString() + " " + distanceunit


                if (journeyResponse.startLatLng != null) {
                    mapView?.addMarker(MarkerOptions()
                            .icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_journey_start))
                            .position(journeyResponse.startLatLng)
                            .zIndex(100f))
                }

                // A journey still in progress gets a half-transparent playback button that does
                // nothing when clicked, and no end marker.
                if (theTripToShow?.end_address.equals("Journey in Progress", ignoreCase = true)) {
                    mPlaybackButton.alpha = 0.5f
                    mPlaybackButton.setOnClickListener { }

                } else {
                    mPlaybackButton.alpha = 1.0f
                    mPlaybackButton.setOnClickListener { ShowCurrentPlayback() }

                    if (journeyResponse.endLatLng != null) {
                        mapView?.addMarker(MarkerOptions()
                                .icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_journey_end))
                                .position(journeyResponse.endLatLng)
                                .zIndex(100f))
                    }
                }


                if (journeyResponse.polylineOptions != null && journeyResponse.polylineOptions.points!!.size > 0) {
                    if (mapView != null) {
                        mapView?.addPolyline(journeyResponse.polylineOptions
                                ?.color(resources.getColor(R.color.red))
                                ?.width(it.resources.getInteger(R.integer.mapline).toFloat())
                                ?.zIndex(Float.MAX_VALUE))
                    }

                }


                latLngBnds = journeyResponse.latLngBounds
                // The camera fits the route with mPaddingMap; PadMap later re-fits the same bounds
                // saved just above.
                val cameraChange = CameraUpdateFactory.newLatLngBounds(journeyResponse.latLngBounds, mPaddingMap)

                mapView?.isTrafficEnabled = false
                mapView?.animateCamera(cameraChange)

                // One numbered pin goes at the first event of each sub-journey. The label is the
                // list position plus one, so if the second of three has no events, the pins read 1
                // and 3.
                for ((index, journey) in journeyResponse.journeyBase.journeyList.withIndex()) {
                    if (journey.eventList.size > 0) {
                        val event: JourneyEvent = journey.eventList[0]
                        mapView?.addMarker(MarkerOptions()
                                .icon(BitmapDescriptorFactory.fromBitmap(getMarkerBitmapFromView(index + 1)))
                                .position(LatLng(event.getLat()!!, event.getLon()!!))
                                .zIndex(1.0f)
                        )
                    }
                }
            }
        } catch (e: Exception) {
            log.LogError(e?.message)
        }
    }

    /**
     * Renders the journey_pin layout, with the number filled in, into an ARGB_8888 bitmap for use
     * as a marker icon. The view is measured unconstrained and laid out at that size, then its
     * background and the view itself are drawn onto the canvas.
     */
    private fun getMarkerBitmapFromView(journeys: Int): Bitmap {
        val inflater: LayoutInflater = mActivity?.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater;
        val customMarkerView: View = inflater.inflate(R.layout.journey_pin, null);
        val markerImageView = customMarkerView.findViewById(R.id.number_of_journeys) as TextView
        markerImageView.text = journeys.toString();
        customMarkerView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        customMarkerView.layout(0, 0, customMarkerView.measuredWidth, customMarkerView.measuredHeight);
        customMarkerView.buildDrawingCache();
        val returnedBitmap: Bitmap = Bitmap.createBitmap(customMarkerView.measuredWidth, customMarkerView.measuredHeight, Bitmap.Config.ARGB_8888);
        val canvas: Canvas = Canvas(returnedBitmap);
        val drawable: Drawable? = customMarkerView.background;
        drawable?.draw(canvas);
        customMarkerView.draw(canvas);
        return returnedBitmap
    }


    private fun ShowPlaybackButton() {
        mPlaybackButton.visibility = View.VISIBLE
    }


    private fun HidePlaybackButton() {
        mPlaybackButton.visibility = View.GONE
    }


    /**
     * Shows the raw string first. If it parses as yyyy-MM-dd'T'HH:mm:ss, the text is replaced with
     * HH:mm, so a value ending in T14:37:05 shows 14:37. Parsing and formatting use the same
     * default time zone, so the clock time is not shifted. A parse failure leaves the raw text.
     */
    fun setTimeForView(textView1: TextView, time: String) {
        val sdf5 = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss")
        log.Log("Getting time: " + time)
        textView1.text = time
        try {
            val dt5 = sdf5.parse(time)
            sdf5.applyPattern("HH:mm")
            textView1.text = sdf5.format(dt5)
        } catch (e4: Exception) {

        }

    }

    /**
     * A trip without a telemetry response (none, or only the list's map_data one) is fetched from
     * the API, and the result arrives in parseSuccess, which keeps it on the trip. A trip that
     * already has one is drawn straight away from it.
     */
    private fun LoadJourney(myTrip: IndividualJourneyTrip) {

        log.Log("Loading Journey")
        theTripToShow = myTrip

        // A trip with no sub-journey list, whether null or empty, needs its telemetry fetched.
        if (theTripToShow?.journeyResponse?.journeyBase?.journeyList.isNullOrEmpty()) {
            // Load the journey off the API
            params.clear()
            params.put("customer", settings?.readString(SettingsConstants.SettingsKeys.Customer_ID) as String)
            // The selected ID type setting supplies the parameter name itself, and the selected
            // service ID is its value.
            params.put(settings?.readString(SettingsConstants.SettingsKeys.Selected_ID_Type) as String, settings?.readString(SettingsConstants.SettingsKeys.Selected_Service_ID) as String)
            params.put("date_start_utc", theTripToShow!!.date_start_utc)
            params.put("date_end_utc", theTripToShow!!.date_end_utc)

            // The device time zone ID is sent together with the UTC start and end of the trip.
            params.put("user_timezone", TimeZone.getDefault().id)
            try {
                val postData = getPostDataString(params)
                PostNetworkRequest(URLConstructor.getConstructor().journeys, postData, MEDIA_TYPE_FORM)
            } catch (e: UnsupportedEncodingException) {
                // If encoding fails, the stack trace is printed, no request is sent and the map
                // stays as it was.
                e.printStackTrace()
            }
        } else {
            stopSpinner()
            // Cached path; no spinner is needed because nothing is fetched.
            currentResponse = theTripToShow!!.journeyResponse!!
            if (currentResponse != null) {
                ShowCurrentJourney()
            }
        }
    }

    /**
     * Parses the reply into a JourneyBase, using an empty one when Gson returns null. Listit is
     * then called on it, and MapHelper.processJourneyBase turns it into the JourneyResponse the
     * drawing code reads. Drawing is posted to the UI thread through runOnUiThread. Only
     * IOException is caught here.
     */
    override fun parseSuccess(response: String) {
        try {
            var baseJourney = gson.fromJson(response, JourneyBase::class.java)
            if (baseJourney == null)
                baseJourney = JourneyBase()

            baseJourney.Listit()
            currentResponse = MapHelper.getInstance()?.processJourneyBase(baseJourney)!!
            // Storing the response on the trip lets the next LoadJourney for the same trip draw
            // without a request.
            theTripToShow?.journeyResponse = currentResponse
            mActivity?.runOnUiThread { ShowCurrentJourney() }

        } catch (e: IOException) {
            e.printStackTrace()
        }
    }

    companion object {

        /**
         * Stores the Fragments value in fragmentID and its ordinal in the arguments under "index".
         */
        fun newInstance(index: Fragments): JourneyHistoryMapFragment {
            val f = JourneyHistoryMapFragment()
            // Supply num input as an argument.
            val args = Bundle()
            f.fragmentID = index;
            args.putInt("index", index.ordinal)
            f.arguments = args
            return f
        }
    }

}
