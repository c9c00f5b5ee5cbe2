/*
 * Base map screen for the app's Google Maps fragments. It attaches to a KinesisActivity host and
 * sets up the analytics tracker and database listeners when the view is created. On each resume it
 * sets navigation, reports the screen view and resets the map. The map is usable only once
 * onMapReady stores the GoogleMap in mapView, and subclasses hook in through CompleteMapReady.
 * Network callbacks forward spinners and navigation to the host, and server or token failures lead
 * back to the login screen through dialogs on the UI thread.
 */
package com.ixlavio.kinesis.baseclasses

import android.app.Activity
import android.app.AlertDialog
import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import com.google.android.gms.analytics.HitBuilders
import com.google.android.gms.analytics.Tracker
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.OnMapReadyCallback
import com.google.android.gms.maps.SupportMapFragment
import com.google.android.gms.maps.model.LatLng
import com.ixlavio.kinesis.R
import com.ixlavio.kinesis.application.KinesisApplication
import com.ixlavio.kinesis.common.FS
import com.ixlavio.kinesis.constants.Fragments
import com.ixlavio.kinesis.constants.NetworkCalls
import com.ixlavio.kinesis.helperclasses.AnalyticsHelper
import com.ixlavio.kinesis.helperclasses.MapHelper
import com.ixlavio.kinesis.models.vehiclemodels.PositionModel
import com.ixlavio.kinesis.models.vehiclemodels.VehicleModel
import com.ixlavio.kinesis.views.activities.KinesisActivity

open class BaseMapFragment : SupportMapFragment(), BaseNetworkInterface,
    OnMapReadyCallback {

    protected var mPaddingMap: Int = 0
    override var params: HashMap<String, String> = HashMap()
    override var networkCall: NetworkCalls = NetworkCalls.Login
    override var fragmentID = Fragments.No_Fragment
    /**
     * Assigned only in onCreateView when an activity is present. SendScreenName reads it from
     * onResume, so onCreateView must have run first or the lateinit access throws.
     */
    private lateinit var mTracker: Tracker

    var mapView: GoogleMap? = null
    var vehicle: VehicleModel? = null

    val maphelper = MapHelper.getInstance()
    override var currentDeviceBase: PositionModel = PositionModel()

    var mActivity: KinesisActivity? = null
    override fun onAttach(p0: Activity) {
        super.onAttach(p0)
        // The host must be a KinesisActivity, or this cast throws. The reference is cleared again
        // in onDestroy so no stale host is kept.
        mActivity = p0 as KinesisActivity
    }

    override fun onDestroy() {
        super.onDestroy()
        mActivity = null
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val mapLayout = super.onCreateView(inflater, container, savedInstanceState)

        activity?.let {
            mTracker = (it.application as KinesisApplication).defaultTracker

            if (!display.screenInitialised)
                display.updateDisplaySettings(it)

            registerDatabaseListeners()
        }
        return mapLayout
    }

    override fun onResume() {
        super.onResume()
        CompleteFragmentCreation()
        SendScreenName()
        ClearMap()
    }

    /**
     * Acts only after onMapReady has set mapView, so the call from onResume does nothing before
     * the map is ready. It removes everything drawn on the map, jumps the camera to a fixed point,
     * then animates the zoom to level 5.
     */
    open fun ClearMap() {
        if (mapView != null) {
            mapView?.clear()

            val latLng = LatLng(48.8500, 2.3500)
            val newCameraPos = CameraUpdateFactory.newLatLng(latLng)
            val newZoomPos = CameraUpdateFactory.zoomTo(5F)
            mapView?.moveCamera(newCameraPos)
            mapView?.animateCamera(newZoomPos)
        }
    }

    fun SendScreenName() {
        // The splash screen is never reported, and every other fragmentID sends the same screen
        // name to both FS and the Tracker. mActivity!! throws if the fragment is detached.
        if (fragmentID != Fragments.Splash_Fragment) {
            FS.event(mActivity!!, "ScreenView", mapOf(
                "ScreenName" to AnalyticsHelper.getInstance().ScreenName(fragmentID)
            ))

            mTracker.setScreenName(AnalyticsHelper.getInstance().ScreenName(fragmentID))
            mTracker.send(HitBuilders.ScreenViewBuilder().build())
        }
    }

    override fun AddTitle(title: String) {
        mActivity?.AddTitle(title)
    }

    override fun CompleteFragmentCreation() {
        mActivity?.let {
            log.Log("Base Map Fragment")

            it.SetNavigation(fragmentID)
        }
    }

    override fun PostVehicleCall() {

    }

    override fun onMapReady(googleMap: GoogleMap) {
        mapView = googleMap

        mapView?.let {
            it.uiSettings?.isMapToolbarEnabled = false
        }

        mapView?.uiSettings?.isCompassEnabled = true

        // ClearMap runs before CompleteMapReady, so subclasses start from an emptied map at the
        // default camera.
        ClearMap()
        CompleteMapReady()
    }

    /**
     * Empty hook for subclasses, called once the map is ready and has been reset.
     */
    protected open fun CompleteMapReady() {

    }

    fun setPaddingMap(padding: Int) {
        mPaddingMap = padding
    }

    override fun NavigateTo(fragment: Fragments) {
        mActivity?.let {
            it.runOnUiThread {
                it.NavigateToFragment(fragment)
            }
        }
    }

    override fun closeKeyboard(closingTarget: EditText) {
        mActivity?.let {
            val imm = it.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            imm.hideSoftInputFromWindow(closingTarget.windowToken, 0)
        }
    }

    override fun startSpinner() {
        mActivity?.startSpinner()
    }

    override fun stopSpinner() {
        mActivity?.stopSpinner()
    }

    override fun parseFailure(error: String) {
        super.parseFailure(error)

        log.Log("Found error")

        mActivity?.let {
            it.runOnUiThread {

                // Only the exact text "Server Error" shows a dialog, whose OK button goes to
                // login; any other error is only logged.
                if (error == "Server Error")
                    AlertDialog.Builder(it.window.context)
                        .setTitle(R.string.app_name)
                        .setMessage(R.string.generic_error)
                        .setPositiveButton(it.window.context.getString(R.string.ok)) { _, _ ->
                            NavigateTo(Fragments.Login_Fragment)
                        }
                        .show()
            }
        }


    }

    override fun invalidToken() {
        mActivity?.let {
            it.runOnUiThread {
                // Navigates to login straight away and shows the session-expired dialog on top;
                // the dialog's OK button requests the same navigation again.
                NavigateTo(Fragments.Login_Fragment)
                stopSpinner()

                AlertDialog.Builder(it.window.context)
                    .setTitle(R.string.app_name)
                    .setMessage(R.string.session_expired)
                    .setPositiveButton(it.window.context.getString(R.string.ok)) { _, _ ->
                        NavigateTo(Fragments.Login_Fragment)
                    }
                    .show()
            }
        }
    }

}
