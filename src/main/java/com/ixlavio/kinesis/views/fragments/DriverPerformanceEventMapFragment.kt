/*
 * Shows one driver performance event on a map, with a details popup for its marker and an optional
 * video above the map. onCreateView wires the views and asks the child SupportMapFragment for the
 * map; CompleteMapReady (or onResume once mapView exists) then calls getAddress and getVideo.
 * getAddress posts a reverse-geocode request whose response reaches parseSuccess, which builds
 * locationValue and runs ShowEvent on the UI thread to place the marker and header. A prepared
 * video triggers animateVideoHolder, which uses ViewWeightAnimationWrapper to grow the video
 * holder's layout weight and then resize the map container's weight. All event data is read from
 * performance.currentEvent and performance.currentSelectedEventType rather than from the marker
 * itself.
 */
package com.ixlavio.kinesis.views.fragments

import android.animation.Animator
import android.animation.ObjectAnimator
import android.graphics.Color
import android.graphics.PorterDuff
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.view.animation.LinearInterpolator
import android.widget.FrameLayout
import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.MediaController
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.VideoView

import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.SupportMapFragment
import com.google.android.gms.maps.model.BitmapDescriptorFactory
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.LatLngBounds
import com.google.android.gms.maps.model.Marker
import com.google.android.gms.maps.model.MarkerOptions
import com.ixlavio.kinesis.R
import com.ixlavio.kinesis.baseclasses.BaseMapFragment
import com.ixlavio.kinesis.constants.Fragments
import com.ixlavio.kinesis.constants.NetworkCalls
import com.ixlavio.kinesis.constants.SettingsConstants
import com.ixlavio.kinesis.extensions.fsSend
import com.ixlavio.kinesis.helperclasses.TimeAndDateHelper
import com.ixlavio.kinesis.helpermethods.MEDIA_TYPE_FORM
import com.ixlavio.kinesis.helpermethods.getPostDataString
import com.ixlavio.kinesis.helpermethods.shortTitleForEvent
import com.ixlavio.kinesis.models.directions.Address

import java.io.IOException
import java.io.UnsupportedEncodingException

/**
 * Acts as its own marker click listener; it is registered on mapView in CompleteMapReady, so
 * clicks only reach onMarkerClick after the map is ready.
 */
class DriverPerformanceEventMapFragment : BaseMapFragment(), GoogleMap.OnMarkerClickListener {
    private var mInfoMarker: LinearLayout? = null
    private var locationText: TextView? = null
    private var gotoStreetView: TextView? = null
    private var mapHeader: TextView? = null

    private var mVideoPlayer: VideoView? = null
    private var mVideoHolder: FrameLayout? = null
    private var mMapContainer: FrameLayout? = null

    private var mVideoSpinner: LinearLayout? = null

    private var mMediaControls: MediaController? = null

    /**
     * Built by parseSuccess and read by ShowEvent and onMarkerClick; it stays empty until the
     * address response arrives, so a marker click before then shows a blank address.
     */
    private var locationValue = ""

    /**
     * Reused for every address request; getAddress clears it first so keys from an earlier request
     * never leak into the next.
     */
    override var params: HashMap<String, String> = HashMap()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        super.onCreateView(inflater, container, savedInstanceState)

        // Inflate the layout for this fragment
        val view = inflater.inflate(R.layout.fragment_driver_performance_event_map, container, false)

        locationText = view?.findViewById(R.id.event_location)
        // Hidden with INVISIBLE so it keeps its layout space, while ClosePopup uses GONE.
        mInfoMarker = view?.findViewById(R.id.event_details) as LinearLayout?
        mInfoMarker?.visibility = View.INVISIBLE

        gotoStreetView = view?.findViewById(R.id.wrd_goto_streetview_popup)
        // Logs the click through fsSend with this fragment's ID before navigating to the street
        // view screen.
        gotoStreetView?.setOnClickListener { v ->
            v?.let {
                v.fsSend(this.fragmentID, "Street View")
            }

            this@DriverPerformanceEventMapFragment.GotoStreetView()
        }

        mapHeader = view?.findViewById(R.id.map_header_text)

        mVideoHolder = view?.findViewById(R.id.video_player_parent) as FrameLayout?
        mVideoPlayer = view?.findViewById(R.id.video_player) as VideoView?

        mVideoSpinner = view?.findViewById(R.id.video_spinner) as LinearLayout?
        val spinnerBar = view?.findViewById(R.id.video_bar) as ProgressBar?
        spinnerBar?.indeterminateDrawable?.setColorFilter(Color.WHITE, PorterDuff.Mode.MULTIPLY)

        mMapContainer = view.findViewById(R.id.event_map_container)

        // Runs once the video can play: hides the spinner, expands the video holder, starts
        // playback and binds the close button again, replacing the listener set below with one
        // that also logs the click.
        mVideoPlayer?.setOnPreparedListener {
            this.mVideoSpinner?.visibility = View.GONE
            animateVideoHolder(true)
            mVideoPlayer?.start()

            val mCloseButton = view?.findViewById(R.id.button_lmf_m_close) as ImageButton
            mCloseButton?.setOnClickListener{ v ->
                v?.let {
                    v.fsSend(this.fragmentID, "Close Popup")
                }

                ClosePopup()
            }
        }

        // An anonymous MediaController subclass with no overrides; getVideo attaches it to the
        // player.
        mMediaControls = object : MediaController(context) {
        }

        val mCloseButton = view?.findViewById(R.id.button_lmf_m_close) as ImageButton
        mCloseButton?.setOnClickListener{ it -> ClosePopup() }

        // The map is only requested when none exists yet; when mapView is already set, onResume
        // reloads the address and video instead.
        if (mapView == null) {
            val mapFragment = childFragmentManager
                    .findFragmentById(R.id.event_map) as SupportMapFragment?
            mapFragment?.getMapAsync(this)
        }

        return view
    }

    private fun ClosePopup() {
        this.mInfoMarker?.visibility = View.GONE
    }

    /**
     * Fills the popup from the current event rather than the clicked marker, and throws if any
     * expected child view is missing because of the !! lookups. Returning false leaves the map's
     * default marker handling in place.
     */
    override fun onMarkerClick(marker: Marker?): Boolean {
        log.Log("Clicked marker")

        val mEventType = this.mInfoMarker?.findViewById<TextView>(R.id.wrd_event_type)!!
        val mEventAddress = this.mInfoMarker?.findViewById<TextView>(R.id.wrd_event_address)!!

        val mSpeed = this.mInfoMarker?.findViewById<LinearLayout>(R.id.marker_speed)!!
        val mOver = this.mInfoMarker?.findViewById<LinearLayout>(R.id.marker_over)!!
        val mLimit = this.mInfoMarker?.findViewById<LinearLayout>(R.id.marker_limit)!!

        val mSeverity = this.mInfoMarker?.findViewById<LinearLayout>(R.id.marker_severity)!!

        val mEvent = performance.currentEvent

        mEventType.setText(
                shortTitleForEvent(
                        performance.currentSelectedEventType
                )
        )

        mEventAddress.text = this.locationValue

        // Event type 13 shows speed, limit and percentage over instead of severity
        if (performance.currentSelectedEventType == 13) {
            mSpeed.visibility = View.VISIBLE
            mOver.visibility = View.VISIBLE
            mLimit.visibility = View.VISIBLE

            mSeverity.visibility = View.GONE

            val mEventSpeed = this.mInfoMarker?.findViewById<TextView>(R.id.wrd_event_speed)!!
            val mEventLimit = this.mInfoMarker?.findViewById<TextView>(R.id.wrd_event_limit)!!
            val mEventOver = this.mInfoMarker?.findViewById<TextView>(R.id.wrd_event_over)!!

            mEventSpeed.text = "${mEvent.speed} ${performance.distanceToDisplay}"
            mEventLimit.text = "${mEvent.speed_limit} ${performance.distanceToDisplay}"
            mEventOver.text = "${mEvent.percentage_over_speed_limit} %"
        }
        else {
            mSpeed.visibility = View.GONE
            mOver.visibility = View.GONE
            mLimit.visibility = View.GONE

            mSeverity.visibility = View.VISIBLE

            val mEventSeverity = this.mInfoMarker?.findViewById<TextView>(R.id.wrd_event_severity)!!
            // Severity defaults to high, so any text other than low or medium (ignoring case), for
            // example "severe" or an empty string, is shown as high.
            var mSeverityText = R.string.wrd_high
            if (mEvent.severity_text.equals("low", ignoreCase = true))
                mSeverityText = R.string.wrd_low
            else if (mEvent.severity_text.equals("medium", ignoreCase = true))
                mSeverityText = R.string.wrd_medium

            mEventSeverity.setText(mSeverityText)
        }

        this.mInfoMarker?.visibility = View.VISIBLE
        return false
    }

    /**
     * Hides the media controls and collapses the video holder; the collapse runs with zero
     * duration, so it takes effect straight away.
     */
    override fun onStop() {
        super.onStop()

        mMediaControls?.visibility = View.GONE

        animateVideoHolder(false)
    }

    override fun onResume() {
        super.onResume()

        // Nothing is refreshed without an attached activity. On first display mapView is still
        // null and CompleteMapReady does the loading instead.
        mActivity?.let {
            val title = it.getString(R.string.wrd_map_view)
            AddTitle(title)

            if (mapView != null) {
                getAddress()
                getVideo()
            }
        }
    }

    private fun GotoStreetView() {
        NavigateTo(Fragments.Driver_Performance_Event_StreetView)
    }

    override fun CompleteMapReady() {
        setPaddingMap(100)

        mapView?.setOnMarkerClickListener(this)

        getAddress()
        getVideo()
    }

    /**
     * Sends customer ID, coordinates and a forced Google lookup as form data. Any comma in the
     * coordinate text is replaced by a dot so the server gets a point decimal separator.
     * networkCall is set before posting so it names the call in flight. If encoding fails, the
     * trace is printed and no request is sent.
     */
    fun getAddress() {
        val mEvent = performance.currentEvent

        params.clear()
        params.put("customer", settings.readString(SettingsConstants.SettingsKeys.Customer_ID))
        params.put("lat", mEvent.lat.toString().replace(",", "."))
        params.put("lon", mEvent.lon.toString().replace(",", "."))

        params.put("force_google_lookup", "true")

        try {
            val postDataString = getPostDataString(params)

            networkCall = NetworkCalls.Get_Address
            PostNetworkRequest(urlConstructor.GetAddress(), MEDIA_TYPE_FORM, postDataString)
        } catch (e: UnsupportedEncodingException) {
            e.printStackTrace()
        }
    }

    fun getVideo() {
        val mEvent = performance.currentEvent

        log.Log("video loading..")
        log.Log("url " + mEvent.video_url)

        // An empty video URL skips the whole video path, so the spinner never appears and the
        // holder stays collapsed.
        if (mEvent.video_url != "")
        {
            mVideoSpinner?.visibility = View.VISIBLE

            mActivity?.let {
                try {
                    mVideoPlayer?.setMediaController(mMediaControls)
                    mVideoPlayer?.setVideoPath(mEvent.video_url)

                    // Positions playback at 1 ms after the path is set; playback itself only
                    // starts from the prepared listener.
                    mVideoPlayer?.seekTo(1)

                    mMediaControls?.visibility = View.VISIBLE
                }
                catch (e: Exception) {
                    log.Log(e.message ?: "")
                    e.printStackTrace()
                }
            }
        }
    }

    /**
     * Going up makes the holder visible and animates its weight from the current value to 4 over
     * 500 ms. Going down hides it and sets the weight to 0 with no delay. When that animation
     * ends, the map container's weight animates over 500 ms to 1 minus the ratio of the player's
     * measured height to the container's. For example, a 300 px player over a 900 px container
     * gives 1 - 300/900 ≈ 0.667.
     */
    private fun animateVideoHolder(up: Boolean) {

        mVideoHolder?.visibility = if (up) View.VISIBLE else View.INVISIBLE

        val anim = ViewWeightAnimationWrapper(mVideoHolder!!)
        val interval = ObjectAnimator.ofFloat(anim, "weight", anim.weight,
                if (up) {
                    4f
                }
                else
                    0f)

        interval.addListener(object : Animator.AnimatorListener {

            override fun onAnimationRepeat(animation: Animator) {

            }

            override fun onAnimationEnd(animation: Animator) {
                val anim = ViewWeightAnimationWrapper(mMapContainer!!)
                val interval = ObjectAnimator.ofFloat(anim, "weight", anim.weight,
                        1f - ((this@DriverPerformanceEventMapFragment.mVideoPlayer?.measuredHeight?.toFloat() ?: 0f)) / (this@DriverPerformanceEventMapFragment.mMapContainer?.measuredHeight?.toFloat() ?: 0f)
                )

                // secondInterval is the same animator object as interval, not a copy.
                val secondInterval = interval
                secondInterval.interpolator = LinearInterpolator()
                secondInterval.duration = 500
                secondInterval.start()
            }

            override fun onAnimationCancel(animation: Animator) {

            }

            override fun onAnimationStart(animation: Animator) {

            }
        })

        interval.interpolator = LinearInterpolator()
        interval.duration = if (up) 500 else 0
        interval.start()
    }

    /**
     * Joins the address parts with ", ", so ["1 High St", "Leeds"] becomes "1 High St, Leeds". If
     * the joined text equals "Not Available" (ignoring case), it is rebuilt from street, town,
     * postcode and country, adding each of the last three only when it is not empty. Only
     * IOException is caught here.
     */
    override fun parseSuccess(response: String) {
        try {
            val gson2 = gson
            val theAddress = gson2.fromJson<Address>(
                    response,
                    Address::class.java
            )

            this.locationValue = ""
            for (par in theAddress.address) {
                if (this.locationValue.length > 0) {
                    this.locationValue = "$locationValue, "
                }

                this.locationValue = this.locationValue + par
            }

            if (this.locationValue.equals("Not Available", ignoreCase = true)) {
                this.locationValue = theAddress.street

                if (theAddress.town.length > 0)
                    this.locationValue = "${locationValue}, ${theAddress.town}"

                if (theAddress.postCode.length > 0)
                    this.locationValue = "${locationValue}, ${theAddress.postCode}"

                if (theAddress.country.length > 0)
                    this.locationValue = "${locationValue}, ${theAddress.country}"
            }

            // ShowEvent touches the map and views, so it is posted to the UI thread.
            mActivity?.runOnUiThread{
                ShowEvent()
            }
        } catch (e: IOException) {
            e.printStackTrace()
        }

    }

    /**
     * Stops the spinner, clears all markers and adds one pin chosen by maphelper from the event
     * type and severity level. It then zooms the camera to level 14 on the event.
     */
    private fun ShowEvent() {
        stopSpinner()

        val mEvent = performance.currentEvent

        if (mEvent != null) {

            mActivity?.baseContext!!

            val builder = LatLngBounds.Builder()

            val theLatLngA = LatLng(mEvent.lat, mEvent.lon)

            builder.include(theLatLngA)

            // Bounds around the event marker, used to centre the camera
            val bounds = builder.build()

            val markerA = MarkerOptions()
                    .icon(BitmapDescriptorFactory.fromResource(
                            maphelper.findPinFor(
                                    performance.currentSelectedEventType,
                                    mEvent.severity_level
                            )
                    ))
                    .position(theLatLngA)

            this.mapView?.clear()
            this.mapView?.addMarker(markerA)

            this.mapView?.animateCamera(CameraUpdateFactory.newLatLngZoom(bounds.center, 14f))

            locationText?.setText(this.locationValue)
            mapHeader?.let {
                // The header reads as title, " - ", the report date formatted by
                // TimeAndDateHelper, then the event's time text.
                mapHeader?.text = performance.titleToShow.toString() + " - " + TimeAndDateHelper.getInstance().getDateFromReport(mEvent.date_text, mActivity?.baseContext!!) + " " + mEvent.time_text
            }

            log.Log("Date Text - " + mEvent.datetime)
        }
    }

    /**
     * Exposes a view's LinearLayout weight as a float property named "weight", so ObjectAnimator
     * can animate it through its getter and setter.
     */
    class ViewWeightAnimationWrapper(view: View) {
        private var view: View? = null

        // Layout weight of the wrapped view; animated by name through ObjectAnimator
        var weight: Float
            get() = (view!!.layoutParams as LinearLayout.LayoutParams).weight
            set(weight) {
                (view!!.layoutParams as LinearLayout.LayoutParams).weight = weight
                // Changing the weight does not relayout on its own, so the parent is asked to lay
                // out again on each animation frame.
                view?.parent?.requestLayout()
            }

        init {
            // Rejects any view whose layout params are not LinearLayout.LayoutParams; this makes
            // the casts in the weight accessors hold.
            if (view.layoutParams !is LinearLayout.LayoutParams) {
                throw IllegalArgumentException("The view should have LinearLayout as parent")
            }
            this.view = view
        }
    }

    companion object {
        /**
         * Sets fragmentID directly on the instance and also stores the enum ordinal in the
         * arguments under "index".
         */
        fun newInstance(index: Fragments): DriverPerformanceEventMapFragment {
            val frag = DriverPerformanceEventMapFragment()

            val args = Bundle()
            frag.fragmentID = index
            args.putInt("index", index.ordinal)

            frag.arguments = args
            return frag
        }
    }
}

/**
 * Runs f on the view once, after a layout pass in which both measured width and height are above
 * zero. Passes with a zero size leave the listener registered, and it removes itself before
 * calling f, so f runs only once.
 */
fun View.afterMeasured(f: View.() -> Unit) {
    viewTreeObserver.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
        override fun onGlobalLayout() {
            if (measuredWidth > 0 && measuredHeight > 0) {
                viewTreeObserver.removeOnGlobalLayoutListener(this)
                f()
            }
        }
    })
}
