/*
 * Shows one dashcam event on a map with its video above it. When CompleteMapReady runs, or the
 * fragment resumes with a map already present, it posts an address lookup for the selected
 * footage's coordinates and starts loading that footage's video. The address reply is joined into
 * one line in parseSuccess, and then ShowEvent runs on the UI thread to place a single marker and
 * zoom to it. When the video is prepared, the spinner hides and the video holder's layout weight
 * grows, after which the map container's weight shrinks to fit the space that is left.
 * VideoHelper.instance.selectedFootage and locationValue are the shared state, so a marker tap
 * shows an address only after parseSuccess has filled it.
 */
package com.ixlavio.kinesis.views.fragments.Dashcam

import android.animation.Animator
import android.animation.ObjectAnimator
import android.graphics.Color
import android.graphics.PorterDuff
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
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
import com.ixlavio.kinesis.helperclasses.VideoHelper
import com.ixlavio.kinesis.helpermethods.MEDIA_TYPE_FORM
import com.ixlavio.kinesis.helpermethods.getPostDataString
import com.ixlavio.kinesis.models.Dashcam
import com.ixlavio.kinesis.models.directions.Address
import com.ixlavio.kinesis.views.activities.KinesisActivity

import java.io.IOException
import java.io.UnsupportedEncodingException

/**
 * Registers itself as the map's marker click listener in CompleteMapReady, so taps on the event
 * marker reach onMarkerClick.
 */
class DashcamMapFragment : BaseMapFragment(), GoogleMap.OnMarkerClickListener {

    private var mInfoMarker: LinearLayout? = null
    /**
     * Stays empty until parseSuccess builds it, and is then read by both onMarkerClick and
     * ShowEvent.
     */
    private var locationValue = ""
    private var locationText: TextView? = null
    private var mapHeader: TextView? = null
    private var gotoStreetView: TextView? = null
    private var mVideoPlayer: VideoView? = null
    private var mVideoHolder: FrameLayout? = null
    private var mMediaControls: MediaController? = null
    private var mVideoSpinner: LinearLayout? = null
    private var mMapContainer: FrameLayout? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        super.onCreateView(inflater, container, savedInstanceState)

        val view: View = inflater.inflate(R.layout.fragment_driver_performance_event_map, container, false)

        locationText = view?.findViewById(R.id.event_location)

        // The details panel starts invisible; only a marker tap shows it, and the close button
        // hides it again.
        mInfoMarker = view?.findViewById(R.id.event_details)
        if (mInfoMarker != null) {
            mInfoMarker?.visibility = View.INVISIBLE
        }

        gotoStreetView = view?.findViewById(R.id.wrd_goto_streetview_popup)
        if (gotoStreetView != null) {
            gotoStreetView?.setOnClickListener({ GotoStreetView() })
        }

        mapHeader = view?.findViewById(R.id.map_header_text)

        mVideoHolder = view?.findViewById(R.id.video_player_parent)
        mVideoPlayer = view?.findViewById(R.id.video_player)
        mVideoSpinner = view?.findViewById(R.id.video_spinner)

        val videoBar = view?.findViewById<ProgressBar>(R.id.video_bar)
        videoBar?.indeterminateDrawable?.setColorFilter(Color.WHITE, PorterDuff.Mode.MULTIPLY)
        mMapContainer = view?.findViewById(R.id.event_map_container)

        // Fires after getVideo sets a path and the player finishes preparing: the spinner goes,
        // the holder animates open, and playback starts.
        mVideoPlayer?.setOnPreparedListener {
            mVideoSpinner?.visibility = View.GONE
            animateVideoHolder(true)
            mVideoPlayer?.start()
        }

        // Attached to the player in getVideo and hidden again in onStop.
        mMediaControls = object : MediaController(context) {

        }

        val Close = view?.findViewById<ImageButton>(R.id.button_lmf_m_close)
        Close!!.setOnClickListener({ ClosePopup() })

        // Requests the map only when none is held yet, so a map kept from earlier is reused rather
        // than requested twice.
        if (mapView == null) {
            val fm: SupportMapFragment? = childFragmentManager.findFragmentById(R.id.event_map) as SupportMapFragment?
            fm?.getMapAsync(this)
        }

        return view
    }

    /**
     * This is the first point where the address lookup and video load run, because onResume
     * repeats them only once mapView exists.
     */
    override fun CompleteMapReady() {
        setPaddingMap(100)
        mapView?.setOnMarkerClickListener(this)
        getAddress()
        getVideo()
    }

    companion object {
        /**
         * Stores the ordinal under "index" in the arguments and also sets fragmentID directly on
         * the new instance.
         */
        fun newInstance(index: Fragments): DashcamMapFragment {
            val fragment = DashcamMapFragment()
            val args = Bundle()
            fragment.fragmentID = index
            args.putInt("index", index.ordinal)
            fragment.arguments = args
            return fragment
        }
    }

    private fun ClosePopup() {
        mInfoMarker?.visibility = View.GONE
    }

    /**
     * Returning false leaves the map's default marker handling in place (centring the camera and
     * opening any info window) alongside the custom panel.
     */
    override fun onMarkerClick(marker: Marker?): Boolean {
        log.Log("Clicked marker")

        val eventType: TextView = mInfoMarker?.findViewById<TextView>(R.id.wrd_event_type) as TextView
        val eventAddress: TextView = mInfoMarker?.findViewById<TextView>(R.id.wrd_event_address) as TextView
        val markerSpeed: LinearLayout = mInfoMarker?.findViewById<LinearLayout>(R.id.marker_speed) as LinearLayout
        val markerOver: LinearLayout = mInfoMarker?.findViewById<LinearLayout>(R.id.marker_over) as LinearLayout
        val markerLimit: LinearLayout = mInfoMarker?.findViewById<LinearLayout>(R.id.marker_limit) as LinearLayout
        val markerSeverity: LinearLayout = mInfoMarker?.findViewById<LinearLayout>(R.id.marker_severity) as LinearLayout

        val event: Dashcam = VideoHelper.instance.selectedFootage

        // Lowercases the whole type name and then uppercases only its first letter, so a name like
        // HARD_STOP would show as "Hard_stop", keeping the underscore.
        eventType.text = VideoHelper.instance.currentType.name.toLowerCase().capitalize()

        eventAddress.text = locationValue
        // Speed, over and limit rows are always hidden here, and only the severity row is shown,
        // always set to the low string.
        markerSpeed.visibility = View.GONE
        markerOver.visibility = View.GONE
        markerLimit.visibility = View.GONE
        markerSeverity.visibility = View.VISIBLE


        val severity: TextView = mInfoMarker?.findViewById<TextView>(R.id.wrd_event_severity) as TextView
        severity.setText(R.string.wrd_low)

        mInfoMarker?.visibility = View.VISIBLE

        return false
    }

    /**
     * Collapses the video holder at once, because animateVideoHolder uses a zero duration when
     * closing.
     */
    override fun onStop() {
        super.onStop()
        mMediaControls?.visibility = View.GONE
        animateVideoHolder(false)
    }

    /**
     * Resets the title on every resume, but reloads the address and video only when a map is
     * already present, which avoids requests before CompleteMapReady.
     */
    override fun onResume() {
        super.onResume()

        val activity: KinesisActivity? = mActivity

        activity?.let {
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

    /**
     * Shared request map, cleared and refilled on each getAddress call so keys from an earlier
     * request are not sent again.
     */
    override var params: HashMap<String, String> = HashMap()

    fun getAddress() {
        val event: Dashcam = VideoHelper.instance.selectedFootage


        params.clear()
        params.put("customer", settings.readString(SettingsConstants.SettingsKeys.Customer_ID))
        params.put("lat", event.lat.toString().replace(",", "."))
        params.put("lon", event.lon.toString().replace(",", "."))

        // Sends force_google_lookup as the literal string "true" together with the customer ID and
        // coordinates.
        params.put("force_google_lookup", "true")

        try {

            val urlParameters = getPostDataString(params)
            networkCall = NetworkCalls.Get_Address
            PostNetworkRequest(urlConstructor.GetAddress(), MEDIA_TYPE_FORM, urlParameters)
        } catch (e: UnsupportedEncodingException) {
            e.printStackTrace()
        }

    }

    /**
     * An empty videoUrl skips everything, leaving the spinner hidden and no video loaded; loading
     * also needs mActivity, and any exception is only logged.
     */
    fun getVideo() {
        val event: Dashcam = VideoHelper.instance.selectedFootage

        var lmfs = ""
        log.Log("video loading..")
        log.Log("url " + event.videoUrl)

        if (!event.videoUrl.equals("")) {

            mVideoSpinner?.visibility = View.VISIBLE

            if (mActivity != null) {
                try {
                    mVideoPlayer?.setMediaController(mMediaControls)
                    mVideoPlayer?.setVideoPath(event.videoUrl)
                    // Seeks to 1 ms before the prepared listener starts playback.
                    mVideoPlayer?.seekTo(1)

                    mMediaControls?.visibility = View.VISIBLE
                } catch (ex: Exception) {
                    lmfs += ex.message ?: ""
                    log.Log(lmfs)
                    ex.printStackTrace()
                }

            }
        }

    }

    /**
     * Opening makes the holder visible and animates its weight from the current value to 4 over
     * 500 ms. Closing makes it invisible and sets the weight to 0 with no duration. In both cases
     * the map container's weight is readjusted once the animation ends.
     */
    private fun animateVideoHolder(up: Boolean) {
        val event: Dashcam = VideoHelper.instance.selectedFootage

        if (up) mVideoHolder?.visibility = View.VISIBLE else mVideoHolder?.visibility = View.INVISIBLE

        // The wrapper throws IllegalArgumentException unless the holder's layout params are
        // LinearLayout ones.
        val anim = ViewWeightAnimationWrapper(mVideoHolder!!)

        val animator = ObjectAnimator.ofFloat(anim, "weight", anim.weight, if (up) 4f else 0f)

        animator.addListener(object : Animator.AnimatorListener {
            override fun onAnimationStart(animation: Animator) {

            }

            override fun onAnimationEnd(animation: Animator) {

                // Give the map container the height left over by the video player
                val stuff = ViewWeightAnimationWrapper(mMapContainer!!)
                // Heights are read when the first animation finishes; for example, a 300 px player
                // in a 1200 px container gives a map weight of 1 - 300/1200 = 0.75.
                val offset = mVideoPlayer?.measuredHeight ?: 0
                val total = mMapContainer?.measuredHeight ?: 0
                val stuffAnimator = ObjectAnimator.ofFloat(stuff, "weight", stuff.weight, 1f - offset.toFloat() / total.toFloat())

                stuffAnimator.setInterpolator(LinearInterpolator())
                stuffAnimator.duration = 500
                stuffAnimator.start()
            }

            override fun onAnimationCancel(animation: Animator) {

            }

            override fun onAnimationRepeat(animation: Animator) {

            }
        })


        animator.setInterpolator(LinearInterpolator())
        animator.duration = if (up) 500L else 0L

        animator.start()
    }


    /**
     * Joins the address list with ", ", so ["1 Main St", "Town"] becomes "1 Main St, Town". If the
     * joined text equals "Not Available" in any case, it is rebuilt from street, town, postCode
     * and country, skipping empty parts: street "X", town "" and postCode "P" give "X, P".
     */
    override fun parseSuccess(response: String) {

        try {
            val addressInst: Address = gson.fromJson(response, Address::class.java)

            locationValue = ""

            for (addr in addressInst.address) {
                if (locationValue.length > 0) locationValue += ", "

                locationValue += addr
            }

            if (locationValue.equals("Not Available", ignoreCase = true)) {
                locationValue = addressInst.street
                if (addressInst.town.length > 0) locationValue += ", " + addressInst.town
                if (addressInst.postCode.length > 0) locationValue += ", " + addressInst.postCode
                if (addressInst.country.length > 0) locationValue += ", " + addressInst.country
            }
            // Map and view updates must run on the UI thread, so ShowEvent is posted to the
            // activity instead of being called directly.
            mActivity?.runOnUiThread(Runnable { ShowEvent() })
        } catch (e: IOException) {
            e.printStackTrace()
        }


    }

    private fun ShowEvent() {

        stopSpinner()

        val instance: VideoHelper = VideoHelper.instance
        val event: Dashcam = instance.selectedFootage
        if (event == null) return

        val context = mActivity?.baseContext!!

        // The bounds hold a single point, so their centre is the event position itself, and the
        // camera zooms there at level 14.
        val markerBuilder = LatLngBounds.Builder()
        val marker = LatLng(event.lat, event.lon)
        markerBuilder.include(marker)


        val bounds = markerBuilder.build()

        // The marker icon is a drawable resource looked up in dashcamMarkers by the current event
        // type.
        val type = instance.dashcamMarkers[instance.currentType]

        var markerStock = MarkerOptions()
        markerStock = markerStock.icon(BitmapDescriptorFactory.fromResource(type!!)).position(marker)

        // Clearing first removes any marker from an earlier load, so only one event marker is ever
        // shown.
        mapView?.clear()
        mapView?.addMarker(markerStock)
        mapView?.animateCamera(CameraUpdateFactory.newLatLngZoom(bounds.center, 14f))

        locationText?.text = locationValue
        mapHeader?.text = event.date + " - " + event.time
        log.Log("Date Text - " + event.start)

    }

    // An animation to affect the weight of a layout element
    class ViewWeightAnimationWrapper // Make sure the view's parent is a LinearLayout
    // (LinearLayout needs to be the parent of the view you want to apply the weight)
    (private val view: View) {
        // Weight only has meaning for LinearLayout children, so any other parent is rejected at
        // construction.
        init {
            if (view.layoutParams !is LinearLayout.LayoutParams) {
                throw IllegalArgumentException("The view should have LinearLayout as parent")
            }
        }

        // ObjectAnimator uses the "weight" name to reach this getter and setter. Each set asks the
        // parent to lay out again, so every animation frame takes visible effect.
        var weight: Float
            get() = (view.layoutParams as LinearLayout.LayoutParams).weight
            set(weight) {
                (view.layoutParams as LinearLayout.LayoutParams).weight = weight
                view.parent?.requestLayout()
            }
    }
}
