/*
 * Hosts a Street View panorama and routes shared screen work (title, spinner, navigation,
 * keyboard, error dialogs) to the attached KinesisActivity. onCreateView takes the shared
 * analytics Tracker and starts the spinner. When the panorama is ready it registers this fragment
 * as change listener and moves to latlng. The first change callback stops the spinner and shows an
 * alert when no panorama was found. onResume sets the navigation mode and then sends the screen
 * view, so it relies on onCreateView having already set mTracker.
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
import com.google.android.gms.maps.OnStreetViewPanoramaReadyCallback
import com.google.android.gms.maps.StreetViewPanorama
import com.google.android.gms.maps.SupportStreetViewPanoramaFragment
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.StreetViewPanoramaLocation
import com.ixlavio.kinesis.R
import com.ixlavio.kinesis.application.KinesisApplication
import com.ixlavio.kinesis.common.FS
import com.ixlavio.kinesis.constants.Fragments
import com.ixlavio.kinesis.constants.NetworkCalls
import com.ixlavio.kinesis.helperclasses.AnalyticsHelper
import com.ixlavio.kinesis.helpermethods.showAlert
import com.ixlavio.kinesis.models.vehiclemodels.PositionModel
import com.ixlavio.kinesis.views.activities.KinesisActivity

/**
 * This is a base class that all Street View fragments extend
 */
open class BaseStreetViewFragment : SupportStreetViewPanoramaFragment(), BaseNetworkInterface, OnStreetViewPanoramaReadyCallback, StreetViewPanorama.OnStreetViewPanoramaChangeListener {

    /**
     * Set in onAttach and cleared in onDestroy, so every mActivity?. delegation below does nothing
     * after destruction.
     */
    var mActivity: KinesisActivity? = null
    /**
     * Assigned only in onCreateView when an activity is present; reading it earlier throws
     * UninitializedPropertyAccessException.
     */
    lateinit private var mTracker: Tracker

    var streetView: StreetViewPanorama? = null
    /**
     * Must be set before the panorama becomes ready; when it is null, ShowStreetView stops the
     * spinner and shows the Street View error instead of positioning.
     */
    var latlng: LatLng? = null

    /**
     * Selects both the navigation mode in CompleteFragmentCreation and the analytics screen name;
     * left at No_Fragment, both use that value.
     */
    override var fragmentID = Fragments.No_Fragment
    override var networkCall = NetworkCalls.Login
    override var params =  hashMapOf<String, String>()

    override var currentDeviceBase = PositionModel()

    override fun onAttach(activity: Activity) {
        super.onAttach(activity)
        // Throws ClassCastException if the host activity is not a KinesisActivity.
        mActivity = activity as KinesisActivity
    }

    override fun onDestroy() {
        super.onDestroy()
        mActivity = null
    }

    /**
     * Set the screen title
     */
    override fun AddTitle(title: String) {
        mActivity?.let {
            it.AddTitle(title)
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val rootView = super.onCreateView(inflater, container, savedInstanceState)

        val activity = activity
        if (activity != null) {
            // obtain the shared Tracker instance
            val application = activity.application as KinesisApplication
            mTracker = application.defaultTracker

            // Initialise the display data
            if (!display.screenInitialised) {
                // Display settings are computed once, guarded by screenInitialised.
                display.updateDisplaySettings(activity)
            }
            // Stopped again by ShowStreetView when latlng is null, or by the first panorama change
            // callback.
            startSpinner()
        }
        return rootView
    }

    /**
     * Setup the navigation mode list for each fragment - this is called when a fragment resumes.
     */
    override fun onResume() {
        super.onResume()
        CompleteFragmentCreation()
        SendScreenName()
    }

    /**
     * When a fragment resumes, send the screen name to Google Analytics
     * so they can get traffic reports
     */
    fun SendScreenName() {
        // Splash screens send no screen view; every other fragment sends one on each resume.
        if (fragmentID != Fragments.Splash_Fragment) {
            FS.event(mActivity!!,"ScreenView", mapOf(Pair("ScreenName", AnalyticsHelper.getInstance().ScreenName(fragmentID))))
            mTracker.setScreenName(AnalyticsHelper.getInstance().ScreenName(fragmentID))
            mTracker.send(HitBuilders.ScreenViewBuilder().build())
        }
    }

    /**
     * When we create a fragment, we set the mode navigation back button
     */
    override fun CompleteFragmentCreation() {
        mActivity?.let {
            log.Log("Base SV Fragment")
            it.SetNavigation(fragmentID)
        }
    }

    override fun onStreetViewPanoramaReady(streetViewPanorama: StreetViewPanorama) {
        streetView = streetViewPanorama
        // Registered before ShowStreetView calls setPosition, so the change that position triggers
        // reaches onStreetViewPanoramaChange.
        streetView?.setOnStreetViewPanoramaChangeListener(this)

        ShowStreetView()
    }

    protected fun ShowStreetView() {
        /** Set the location */
        latlng?.let {
            streetView?.setPosition(it)
        } ?: run {
            stopSpinner()
            mActivity?.let {
                showAlert(it.window.context, R.string.app_name, R.string.wrd_text_street_view_error)
            }
        }
    }

    override fun onStreetViewPanoramaChange(streetViewPanoramaLocation: StreetViewPanoramaLocation?) {
        stopSpinner()
        // A null location is treated as no panorama existing at the requested position.
        if (streetViewPanoramaLocation == null) {
            mActivity?.let {
                showAlert(it.window.context, R.string.app_name, R.string.wrd_text_street_view_error)
            }
        }
    }

    override fun NavigateTo(fragment: Fragments) {
        mActivity?.let {
            // Posted to the UI thread so network callbacks on other threads can call this.
            it.runOnUiThread {
                it.NavigateToFragment(fragment)
            }
        }
    }

    override fun startSpinner() {
        mActivity?.let {
            it.startSpinner()
        }
    }

    override fun stopSpinner() {
        mActivity?.let {
            it.stopSpinner()
        }
    }

    override fun closeKeyboard(closingTarget:EditText) {
        mActivity?.let {
            val imm = it.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            imm.hideSoftInputFromWindow(closingTarget.windowToken, 0)
        }
    }

    override fun invalidToken() {
        mActivity?.run {
            runOnUiThread {
                // Navigates to login at once and again when OK is pressed, so the login screen is
                // reached even if the dialog is dismissed another way.
                this@BaseStreetViewFragment.NavigateTo(Fragments.Login_Fragment)
                this@BaseStreetViewFragment.stopSpinner()
                AlertDialog.Builder(this.window.context)
                        .setTitle(R.string.app_name)
                        .setMessage(R.string.session_expired)
                        .setPositiveButton(this.window.context.getString(R.string.ok)) { dialog, which ->
                            this@BaseStreetViewFragment.NavigateTo(Fragments.Login_Fragment)
                        }
                        .show()
            }
        }
    }

    override fun parseFailure(error:String) {
        super.parseFailure(error)
        mActivity?.run {
            runOnUiThread {
                // Only the exact string "Server Error" shows a dialog; any other error goes to the
                // inherited handler alone.
                if (error == "Server Error") {
                    AlertDialog.Builder(this.window.context)
                    .setTitle(R.string.app_name)
                    .setMessage(R.string.generic_error)
                    .setPositiveButton(this.window.context.getString(R.string.ok)) { dialog, which ->
                        this@BaseStreetViewFragment.NavigateTo(Fragments.Login_Fragment)
                    }
                    .show()
                }
            }
        }
    }

    /**
     * Empty here; a subclass overrides it to act after a vehicle request.
     */
    override fun PostVehicleCall() {

    }
}
