/*
 * Shows one selected notification on a map, with its alert name, driver and vehicle, address and
 * time in the text fields above it. onCreateView binds the views and asks the child
 * SupportMapFragment for its map, passing this fragment as the callback. onResume copies the
 * current notification from the shared notifications object, sets the title bar from the selected
 * notification type, and fills in the details. It also places the pin if the map is already there;
 * otherwise CompleteMapReady places it. When the notification has no address, ShowEvent posts a
 * reverse-geocode request, and parseSuccess writes the result back into the notification and the
 * location field.
 */
package com.ixlavio.kinesis.views.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView

import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.SupportMapFragment
import com.google.android.gms.maps.model.BitmapDescriptorFactory
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.LatLngBounds
import com.google.android.gms.maps.model.MarkerOptions
import com.ixlavio.kinesis.R
import com.ixlavio.kinesis.baseclasses.BaseMapFragment
import com.ixlavio.kinesis.constants.EventSeverity
import com.ixlavio.kinesis.constants.Fragments
import com.ixlavio.kinesis.constants.NetworkCalls
import com.ixlavio.kinesis.constants.SettingsConstants
import com.ixlavio.kinesis.database.entities.NotificationEntry
import com.ixlavio.kinesis.helperclasses.NotificationHelper
import com.ixlavio.kinesis.helpermethods.MEDIA_TYPE_FORM
import com.ixlavio.kinesis.helpermethods.datetimeToReadableString
import com.ixlavio.kinesis.helpermethods.getPostDataString
import com.ixlavio.kinesis.models.directions.Address

import java.io.IOException
import java.io.UnsupportedEncodingException
import java.util.Date
import java.util.HashMap

class NotificationMapFragment : BaseMapFragment() {

    lateinit var header: TextView
    lateinit var details: TextView
    lateinit var location: TextView
    lateinit var time: TextView
    lateinit var notification: TextView
    /**
     * Event details panel, hidden as soon as the view is created.
     */
    private var mInfoMarker: LinearLayout? = null
    private var mapHeader: TextView? = null
    var currentNotification = NotificationEntry()
    /**
     * Address text built up by parseSuccess from the lookup response.
     */
    private var locationValue = ""

    override var params: HashMap<String, String> = HashMap()

    companion object {
        // Records the fragment ID and also stores its ordinal in the arguments under "index".
        fun newInstance(index: Fragments): NotificationMapFragment {
            val f = NotificationMapFragment()
            f.fragmentID = index

            val args = Bundle()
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
        val rootView = inflater.inflate(R.layout.fragment_notification_map, container, false)

        // Find our View instances.
        header = rootView.findViewById(R.id.notification_header) as TextView
        details = rootView.findViewById(R.id.notification_date_to) as TextView
        location = rootView.findViewById(R.id.notification_location) as TextView
        time = rootView.findViewById(R.id.notification_date) as TextView
        notification = rootView.findViewById(R.id.notification_device) as TextView
        mInfoMarker = rootView.findViewById(R.id.event_details) as LinearLayout?
        mInfoMarker?.visibility = View.INVISIBLE
        // Show the map
        if (mapView == null) {
            // Try to obtain the map from the SupportMapFragment.
            val fragment = (childFragmentManager.findFragmentById(R.id.event_map) as SupportMapFragment?)
            fragment?.getMapAsync(this)
        }
        return rootView
    }

    override fun onResume() {
        super.onResume()
        if (mActivity != null) {
            // The shared notification is re-read on every resume, so the screen follows whichever
            // notification was picked last.
            currentNotification = notifications.currentNotification
            // Set the titlebar text
            when (NotificationHelper.getInstance().selectedNotificationType) {
                1 -> {
                    val title = (getString(R.string.speeding_alert_title))
                    when (speedSeverity()) {
                        EventSeverity.Low_Severity -> addTitle("${title} > 20%")
                        EventSeverity.Medium_Severity -> addTitle("${title} > 30%")
                        EventSeverity.High_Severity -> addTitle("${title} > 50%")
                        else -> addTitle(R.string.speeding_alert_title)
                    }
                }
                2 -> addTitle(R.string.idle_alerts_title)
                3 -> addTitle(R.string.ooh_alerts_title)
                4 -> addTitle(R.string.power_alerts_title)
                6 -> addTitle(R.string.geo_alerts_title)
                14 -> addTitle(R.string.mileage_alerts_title)
            }

            // If the map is already ready (for example on returning to this screen), the pin is
            // placed now; otherwise CompleteMapReady places it later.
            if (mapView != null) {
                ShowEvent()
            }
            // Depends on onCreateView having bound the TextViews and on the mActivity check above,
            // because addDetails dereferences mActivity with !!.
            addDetails()
        }
    }

    /**
     * Grades how far the speed is over the road limit, counted only for speeding notifications
     * (type 1). In all other cases it returns None, which both the title and the pin choice use.
     */
    private fun speedSeverity(): EventSeverity {
        val speed = currentNotification.speed
        val limit = currentNotification.roadSpeedLimit
        var severity = EventSeverity.None
        if ((NotificationHelper.getInstance().selectedNotificationType == 1)) {
            // The limit > 0 check prevents a division by zero when the limit is unknown or zero.
            if (limit > 0 && speed > limit) {
                // Percentage over the road speed limit
                val difference = (speed - limit) * 100 / limit
                // For example, a speed of 65 with a limit of 50 gives (15 × 100) / 50 = 30, which
                // is Medium. A speed of 60 gives 20, which is Low. A speed of 75 gives 50, which
                // is High.
                severity = when {
                    difference >= 50 -> EventSeverity.High_Severity
                    difference >= 30 -> EventSeverity.Medium_Severity
                    difference >= 20 -> EventSeverity.Low_Severity
                    else -> EventSeverity.None
                }

            }
        }
        return severity
    }

    private fun addTitle(titleID: Int) {
        mActivity?.AddTitle(titleID)
    }

    private fun addTitle(titleID: String) {
        mActivity?.AddTitle(titleID)
    }

    private fun addDetails() {
        header.text = currentNotification.alertName
        details.text = ""
        // Shown as "driver - registration".
        notification.text =
            currentNotification.driverName + " - " + currentNotification.vehicleRegistration
        location.text = currentNotification.address
        val event = Date(currentNotification.timestamp)
        // Requires an attached activity because of the !!; onResume only calls this when mActivity
        // is non-null.
        time.text = event.datetimeToReadableString(mActivity!!)

    }

    /**
     * Runs on the UI thread through runOnUiThread in parseSuccess.
     */
    private fun ShowAddress() {
        location.text = currentNotification.address
    }

    override fun CompleteMapReady() {
        // Pads the map by 100 before the first pin is placed.
        setPaddingMap(100)
        ShowEvent()
    }

    /**
     * Clears the map, then drops one pin whose icon depends on the alert type and speed severity,
     * and centres the camera on it at zoom 14.
     */
    private fun ShowEvent() {
        stopSpinner()
        val builder = LatLngBounds.Builder()
        var event = LatLng(currentNotification.latitude, currentNotification.longitude)
        // For type 3 the pin goes at the journey's start instead of the event's own position.
        if (notifications.selectedNotificationType == 3) {
            event = LatLng(
                currentNotification.journeyStartLatitude,
                currentNotification.journeyStartLongitude
            )
        }
        builder.include(event)
        // The bounds contain only one point, so their centre is the event position itself.
        val bounds = builder.build()

        val eventMarker = MarkerOptions()
            .icon(
                BitmapDescriptorFactory.fromResource(
                    maphelper
                        .findNotificationPinFor(currentNotification.alertType, speedSeverity())
                )
            )
            .position(event)
        mapView?.clear()
        mapView?.addMarker(eventMarker)
        mapView?.animateCamera(CameraUpdateFactory.newLatLngZoom(bounds.center, 14f))

        // A lookup is made only for an exactly empty address. parseSuccess sets the address to " "
        // first, so a failed parse still stops the lookup from repeating on the next ShowEvent.
        if (currentNotification.address == "") {
            GetAddress(event)
        }
    }

    /**
     * Sends the customer ID and the coordinates as form data to the address endpoint, and sets
     * networkCall so that parseSuccess knows which response it is handling.
     */
    fun GetAddress(latLong: LatLng) {
        performance.currentEvent
        params.clear()
        params["customer"] =
            settings.readString(SettingsConstants.SettingsKeys.Customer_ID)
        // Any comma is replaced with a dot, so the coordinates are sent with a dot decimal
        // separator.
        params["lat"] = latLong.latitude.toString().replace(",", ".")
        params["lon"] = latLong.longitude.toString().replace(",", ".")
        params["force_google_lookup"] = "true"

        try {
            val postDataString = getPostDataString(params)
            networkCall = NetworkCalls.Get_Address
            PostNetworkRequest(urlConstructor.GetAddress(), MEDIA_TYPE_FORM, postDataString)
        } catch (e: UnsupportedEncodingException) {
            e.printStackTrace()
        }
    }

    override fun parseSuccess(response: String) {
        stopSpinner()
        currentNotification.address = " "
        if (networkCall === NetworkCalls.Get_Address) {
            try {
                val mAddress = gson.fromJson(response, Address::class.java)
                locationValue = ""
                // Joins the address lines with ", ", so ["1 High St", "Leeds"] becomes "1 High St,
                // Leeds".
                for (l in mAddress.address) {
                    if (locationValue.length > 0) {
                        locationValue += ", "
                    }
                    locationValue += l
                }
                // When the joined text is "Not Available" (in any letter case), the address is
                // built from street, town, postcode and country instead, skipping any empty parts.
                if (locationValue.equals("Not Available", true)) {
                    locationValue = mAddress.street
                    if (mAddress.town.length > 0) {
                        locationValue += ", " + mAddress.town
                    }
                    if (mAddress.postCode.length > 0) {
                        locationValue += ", " + mAddress.postCode
                    }
                    if (mAddress.country.length > 0) {
                        locationValue += ", " + mAddress.country
                    }
                }
                currentNotification.address = locationValue
                // The view update is posted to the UI thread because it touches a TextView.
                mActivity?.runOnUiThread { ShowAddress() }
            } catch (e: IOException) {
                e.printStackTrace()
            }
        }
    }

}
