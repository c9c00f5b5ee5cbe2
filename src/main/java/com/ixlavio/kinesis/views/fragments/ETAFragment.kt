/*
 * Lets the user type a destination, asks a directions service for a route from the current vehicle
 * position, draws that route on the map and fills in travel time, arrival and distance.
 * onCreateView binds the views and asks for the map asynchronously. Once the map is ready,
 * CompleteMapReady, and later each onResume, call StartETAView to reset the input and centre on
 * the vehicle. A search (button or keyboard) goes through onClickSearch, which fills the shared
 * params map and posts the request; parseSuccess or parseFailure then update the UI on the main
 * thread. The vehicle, mapView, params and networkCall state come from BaseMapFragment.
 */
package com.ixlavio.kinesis.views.fragments

import android.app.AlertDialog
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.SupportMapFragment
import com.google.android.gms.maps.model.BitmapDescriptorFactory
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.MarkerOptions
import com.ixlavio.kinesis.R
import com.ixlavio.kinesis.baseclasses.BaseMapFragment
import com.ixlavio.kinesis.constants.Constants
import com.ixlavio.kinesis.constants.Fragments
import com.ixlavio.kinesis.constants.NetworkCalls
import com.ixlavio.kinesis.constants.SettingsConstants
import com.ixlavio.kinesis.extensions.fsSend
import com.ixlavio.kinesis.extensions.fsShow
import com.ixlavio.kinesis.helperclasses.TimeAndDateHelper
import com.ixlavio.kinesis.helpermethods.getTextFromEndToFirstOccurrence
import com.ixlavio.kinesis.helpermethods.getTextFromStartToLastOccurrence
import com.ixlavio.kinesis.helpermethods.getPostDataString
import com.ixlavio.kinesis.helpermethods.parametersToBody
import com.ixlavio.kinesis.helpermethods.showAlert
import com.ixlavio.kinesis.helpermethods.iconAtSize
import com.ixlavio.kinesis.helpermethods.hideSoftInput
import com.ixlavio.kinesis.helpermethods.transformMetersToUnitsStringWithLocaleAndConfig
import com.ixlavio.kinesis.models.directions.Direction
import com.ixlavio.kinesis.models.directions.DirectionResponse
import com.ixlavio.kinesis.models.vehiclemodels.VehicleModel
import java.io.UnsupportedEncodingException
import java.util.Locale

class ETAFragment : BaseMapFragment() {

    /**
     * Each result is shown as a pair of views, a value and its suffix. ProcessDirection fills all
     * six of them and clears all six when the status is not OK.
     */
    private lateinit var mEtaTimeText : TextView
    private lateinit var mEtaSuffixText : TextView

    private lateinit var mDirectionText: EditText
    private lateinit var mExpectedTimeText : TextView
    private lateinit var mExpectedTimeSuffixText : TextView
    private lateinit var mDistanceText : TextView
    private lateinit var mDistanceSuffixText : TextView

    override fun onCreateView( inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle? ): View? {

        super.onCreateView( inflater, container, savedInstanceState )
        val rootView = inflater.inflate( R.layout.fragment_eta, container, false )

        // The map callback is registered only while no map is held. A recreated view whose map is
        // already ready does not request it again, and onResume redraws it instead.
        if ( mapView == null ) {
            childFragmentManager
                    .findFragmentById( R.id.etamap )
                    ?.let { it as SupportMapFragment }
                    ?.apply { getMapAsync( this@ETAFragment ) }
        }

        vehicle = core.GetCurrentVehicle()

        mDirectionText = rootView?.findViewById<View>( R.id.direction ) as EditText

        mDirectionText.setOnEditorActionListener { _, actionId, _ ->
            if ( actionId == 0 ) {
                onClickSearch()
                return@setOnEditorActionListener true
            }
            false
        }

        mExpectedTimeText = rootView.findViewById<View>( R.id.text_ejtf_expected_time ) as TextView
        mExpectedTimeSuffixText = rootView.findViewById<View>( R.id.text_ejtf_expected_time_t ) as TextView
        mEtaTimeText = rootView.findViewById<View>( R.id.text_eta ) as TextView
        mEtaSuffixText = rootView.findViewById<View>( R.id.text_eta_t ) as TextView
        mDistanceText = rootView.findViewById<View>( R.id.text_ejtf_distance ) as TextView
        mDistanceSuffixText = rootView.findViewById<View>( R.id.text_ejtf_distance_t ) as TextView

        mExpectedTimeText.fsShow()
        mExpectedTimeSuffixText.fsShow()
        mEtaTimeText.fsShow()
        mEtaSuffixText.fsShow()
        mDistanceText.fsShow()
        mDistanceSuffixText.fsShow()
        rootView.findViewById<TextView>(R.id.title_1).fsShow()
        rootView.findViewById<TextView>(R.id.title_2).fsShow()
        rootView.findViewById<TextView>(R.id.title_3).fsShow()

        val searchButton = rootView.findViewById<View>( R.id.button_ejtf_search ) as Button
        searchButton.setOnClickListener {
            it?.fsSend( fragmentID )
            onClickSearch() }
        searchButton.fsShow()
        // The padding is set before the map draws anything, so later camera moves can use it.
        setPaddingMap( 100 )
        return rootView
    }

    override fun CompleteMapReady()
    {
        super.CompleteMapReady()
        StartETAView()
    }

    /**
     * On the first start mapView is still null, and CompleteMapReady starts the view. After that,
     * each resume resets the input and re-centres the map here.
     */
    override fun onResume() {
        super.onResume()
        mapView?.let {
           StartETAView()
        }
    }

    /**
     * Clears the typed destination, reloads the current vehicle and, when one exists, adds its
     * start marker and animates to it at zoom 10. With no vehicle, the map camera is left as it
     * was.
     */
    fun StartETAView () {
        mDirectionText.setText("")
        vehicle = core.GetCurrentVehicle()
        vehicle?.let {
            AddStartMarker ( it )
            val cu = CameraUpdateFactory.newLatLngZoom(LatLng(it.lat, it.lon), 10.0f)
            mapView?.animateCamera(cu)
        }
    }

    private fun onClickSearch()
    {
        val destination = mDirectionText.text.toString()

        // An empty destination shows an alert and returns before the spinner starts. No request is
        // made, so nothing would stop a spinner if one were running.
        if ( !TextUtils.isEmpty( destination ) )
        {
            context?.let { hideSoftInput ( mDirectionText, it ) }
        }
        else
        {
            mActivity?.let {
                showAlert( it.window.context, R.string.app_name, R.string.text_ejtf_direction_msg_2 )
            }
            return
        }

        startSpinner()

        // The map is cleared and the start marker is added back, so the route and destination
        // marker from an earlier search do not remain.
        mapView?.let {
            mapView?.clear()
            AddStartMarker(vehicle)
        }

        // params is shared fragment state and is cleared so that no keys from an earlier request
        // are carried over.
        params.clear()
        // Spaces become plus signs, so "Main St 5" is sent as "Main+St+5". Origin is "lat,lon"
        // from the vehicle, language is the device language code (for example "en"), and units
        // come from the distance-unit setting.
        val destinationParam = destination.replace( " ", "+" )
        val originParam = "${vehicle?.lat},${vehicle?.lon}"
        params["origin"] = originParam
        params["destination"] = destinationParam
        params["language"] = Locale.getDefault().language
        params["units"] = settings.readString( SettingsConstants.SettingsKeys.Distance_Unit )

        try {
            val postData = getPostDataString( params )

            // The call type is recorded before the request is posted.
            networkCall = NetworkCalls.Get_Directions

            PostNetworkRequest(
                    urlConstructor.GetDirections(),
                    MEDIA_TYPE_JSON,
                    parametersToBody (postData) )

        } catch ( ex: UnsupportedEncodingException ) {
            ex.printStackTrace()
        }
    }

    /**
     * The response is logged, parsed with Gson into a Direction and turned into a
     * DirectionResponse. The views are touched only on the UI thread, and only while a map exists.
     */
    override fun parseSuccess(response: String){
        log.LogLongEntry (response)
        val direction = gson.fromJson (response, Direction::class.java)
        val directionResponse = direction.GetDirectionResponse()

        mapView?.let {
            mActivity?.runOnUiThread {
                ProcessDirection (directionResponse)
                stopSpinner()
            }
        }
    }

    private fun ProcessDirection (direction: DirectionResponse)
    {
        // This comparison is case-sensitive, but the status checks below ignore case. A status of
        // "ok" in lower case therefore falls to the else branch and matches its first arm.
        if ( Constants.DISTANCE_STATUS_OK.equals(  direction.status ) )
        {
            // Set the polyline
            direction.polylineOptions?.let {
                // The route line is drawn in the app's red colour before the markers are added.
                mapView?.addPolyline( it.color( resources.getColor(R.color.red) ) )
            }

            // Add destination marker
            direction.endLatLng?.let {
                // The end marker is added only when both the route end point and a context are
                // available.
                context?.let { context ->
                    val markerOptions = MarkerOptions()
                            .icon(BitmapDescriptorFactory.fromBitmap(iconAtSize(context, R.drawable.ic_journey_end)))
                            .position(it)
                    mapView?.addMarker ( markerOptions )
                }
            }

            context?.let {

                // Show expected time

                val seconds = TimeAndDateHelper.getInstance(). transformSecondsToUnitsStringWithLocaleAndConfig (direction.duration, it)
                mExpectedTimeText.text =  getTextFromStartToLastOccurrence( seconds, " ")
                mExpectedTimeSuffixText.text = getTextFromEndToFirstOccurrence (seconds, " " )

                // Show expected arrival
                val expectedTime = TimeAndDateHelper.getInstance().convertSecondsToNowTime(direction.duration)
                log.Log (direction.duration.toString())
                mEtaTimeText.text = getTextFromStartToLastOccurrence( expectedTime,  " ")
                mEtaSuffixText.text = getTextFromEndToFirstOccurrence ( expectedTime,  " ")

                // Show distance
                val distance = direction.distance
                val distLocale = Locale.getDefault()

                // Distance is formatted from meters with the device's default locale and the app's
                // configuration.
                val distText = transformMetersToUnitsStringWithLocaleAndConfig(distance, distLocale, it )
                mDistanceText.text = getTextFromStartToLastOccurrence( distText, " ")
                mDistanceSuffixText.text = getTextFromEndToFirstOccurrence( distText, " " )
            }

            // When the response has bounds, the camera fits the whole route inside them with the
            // map padding. With no bounds, the camera stays at the vehicle.
            val cuBounds = direction.latLngBounds?.let {

                CameraUpdateFactory.newLatLngBounds( it, mPaddingMap )

            }

            cuBounds?.let {

                mapView?.animateCamera( cuBounds )

            }
        }
        else  // Direction code is not OK
        {
            // Clearing the fields means results from a previous search are not left next to an
            // error. The alert appears only while an activity is attached.
            mActivity?.let {

                mExpectedTimeText.text= ""
                mExpectedTimeSuffixText.text= ""
                mEtaTimeText.text = ""
                mEtaSuffixText.text = ""
                mDistanceText.text = ""
                mDistanceSuffixText.text= ""

                // The first matching status picks the message. The else arm falls back to the same
                // message as an OK status.
                val result = when {

                    Constants.DISTANCE_STATUS_OK.equals( direction.status , ignoreCase = true) -> R.string.text_ejtf_direction_msg_1
                    Constants.DISTANCE_STATUS_NOT_FOUND.equals( direction.status , ignoreCase = true ) -> R.string.text_ejtf_direction_msg_2
                    Constants.DISTANCE_STATUS_ZERO_RESULTS.equals( direction.status , ignoreCase = true ) -> R.string.text_ejtf_direction_msg_3
                    Constants.DISTANCE_STATUS_MAX_WAYPOINTS_EXCEEDED.equals( direction.status, ignoreCase = true  ) -> R.string.text_ejtf_direction_msg_4
                    Constants.DISTANCE_STATUS_INVALID_REQUEST.equals( direction.status , ignoreCase = true ) -> R.string.text_ejtf_direction_msg_5
                    Constants.DISTANCE_STATUS_OVER_QUERY_LIMIT.equals( direction.status, ignoreCase = true  ) -> R.string.text_ejtf_direction_msg_6
                    Constants.DISTANCE_STATUS_REQUEST_DENIED.equals( direction.status, ignoreCase = true  ) -> R.string.text_ejtf_direction_msg_7
                    Constants.DISTANCE_STATUS_UNKNOWN_ERROR.equals( direction.status , ignoreCase = true ) -> R.string.text_ejtf_direction_msg_8
                    else -> R.string.text_ejtf_direction_msg_1
                }

                showAlert( it.window.context, R.string.app_name, result )
            }
        }
    }

    /**
     * The spinner is always stopped first, on the UI thread. The exact text "Server Error" gets a
     * generic localized dialog, and any other error text is shown to the user as it is.
     */
    override fun parseFailure(error: String){
        mActivity?.let { activity ->
            activity.runOnUiThread {
               stopSpinner()

                if(error.equals("Server Error"))
                {
                    val dialogBuilder = AlertDialog.Builder( activity.window.context )
                            .setTitle( R.string.app_name)
                            .setMessage( R.string.generic_error )
                            .setPositiveButton( activity.window.context.getString(R.string.ok) ) { _, _ -> doNothing() }
                    dialogBuilder.show()
                }
                else{
                    showAlert( activity.window.context, getString(R.string.app_name), error )
                }
            }
        }
    }

    private fun doNothing()
    {

    }

    /**
     * Adds the journey-start marker at the vehicle's coordinates. Nothing is added if there is no
     * context, no vehicle or no map.
     */
    private fun AddStartMarker ( vehicle : VehicleModel?)
    {
        context?.let {
            vehicle?.let {
                val latLng = LatLng (vehicle.lat, vehicle.lon)
                val markerOptions = MarkerOptions()
                        .icon(BitmapDescriptorFactory.fromBitmap(iconAtSize(context!!, R.drawable.ic_journey_start)))
                        .position(latLng)
                mapView?.addMarker(markerOptions)
            }
        }
    }


    companion object {
        /**
         * The fragment ID is set on the new instance. Its ordinal is also stored under "index" in
         * the arguments bundle, which is kept when the system recreates the fragment.
         */
        fun newInstance( index: Fragments ) =
				ETAFragment().apply {

					fragmentID = index

					arguments = Bundle().apply {
						putInt( "index", index.ordinal )
					}
        }
    }
}
