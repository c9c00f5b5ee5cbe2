/*
 * Serves as an abstract base for list screens that hands UI work to the hosting KinesisActivity,
 * whose reference is captured on attach and cleared on destroy. Each forwarding method does
 * nothing while that reference is null. onCreateView fetches the analytics tracker and resolves
 * three segmented-control colours. onResume then clears the adapter, registers database listeners,
 * sets navigation for fragmentID and reports the screen view, so the tracker must be set by then.
 * onPause disposes of any stored subscription.
 */
package com.ixlavio.kinesis.baseclasses

import android.app.Activity
import android.app.AlertDialog
import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import androidx.fragment.app.ListFragment
import com.google.android.gms.analytics.HitBuilders
import com.google.android.gms.analytics.Tracker
import com.ixlavio.kinesis.R
import com.ixlavio.kinesis.application.KinesisApplication
import com.ixlavio.kinesis.common.FS
import com.ixlavio.kinesis.constants.Fragments
import com.ixlavio.kinesis.constants.NetworkCalls
import com.ixlavio.kinesis.helperclasses.AnalyticsHelper
import com.ixlavio.kinesis.models.vehiclemodels.PositionModel
import com.ixlavio.kinesis.views.activities.KinesisActivity
import io.reactivex.disposables.Disposable

abstract class BaseListFragment : ListFragment(), BaseNetworkInterface {

    private lateinit var mTracker: Tracker

    var subscription: Disposable? = null
    var segmentedOffText: Int = 0
    var segmentedOnText: Int = 0
    var kinesisBlue: Int = 0
    var mActivity: KinesisActivity? = null

    override var params: HashMap<String, String> = HashMap()
    override var networkCall: NetworkCalls = NetworkCalls.Login
    override var fragmentID: Fragments = Fragments.No_Fragment
    override var currentDeviceBase: PositionModel = PositionModel()
    var currentlySelectedSubject : String = ""

    override fun onAttach(activity: Activity) {
        super.onAttach(activity)
        // The cast throws if the host is not a KinesisActivity, so this fragment can only be
        // attached to one.
        this.mActivity = activity as KinesisActivity
    }

    override fun onDestroy() {
        super.onDestroy()
        this.mActivity = null
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        super.onCreateView(inflater, container, savedInstanceState)

        activity?.let {
            val application = it.application as KinesisApplication
            // SendScreenName reads this lateinit field on every resume, so it throws if activity
            // was null here.
            mTracker = application.defaultTracker

            // Display settings are refreshed only while screenInitialised is still false.
            if (!display.screenInitialised) {
                display.updateDisplaySettings(it)
            }

            // Resources.getColor(int, Theme) is only available from API 23
            if (Build.VERSION.SDK_INT < 23) {
                kinesisBlue = it.resources.getColor(R.color.segmented_on_background)
                segmentedOffText = it.resources.getColor(R.color.segmented_off_text)
                segmentedOnText = it.resources.getColor(R.color.segmented_on_text)
            } else {
                kinesisBlue = it.resources.getColor(R.color.segmented_on_background, null)
                segmentedOffText = it.resources.getColor(R.color.segmented_off_text, null)
                segmentedOnText = it.resources.getColor(R.color.segmented_on_text, null)
            }
        }
        return view
    }

    override fun onResume() {
        super.onResume()
        // The adapter is dropped before listeners are registered, so each resume starts from an
        // empty list for subclasses to refill.
        listView?.adapter = null
        registerDatabaseListeners()
        CompleteFragmentCreation()
        SendScreenName()
    }

    override fun onPause() {
        super.onPause()
        // The block runs only for a live subscription; nulling it afterwards makes a second pause
        // a no-op.
        subscription?.apply {
            log.Log("Disposing of subscription")
            subscription?.dispose()
        }
        subscription = null
    }

    fun SendScreenName() {

        // Splash screens send no analytics. Other screens send the same name to both FS and the
        // tracker.
        if (fragmentID != Fragments.Splash_Fragment) {
            // Unlike the other methods, this one uses !!, so it throws if called while detached.
            FS.event(mActivity!!,"ScreenView",
                mapOf("ScreenName" to AnalyticsHelper.getInstance().ScreenName(fragmentID))
            )
            mTracker.setScreenName(AnalyticsHelper.getInstance().ScreenName(fragmentID))
            mTracker.send(HitBuilders.ScreenViewBuilder().build())
        }
    }

    override fun AddTitle(title: String) {
        mActivity?.apply {
            AddTitle(title)
        }
    }

    override fun CompleteFragmentCreation() {

        mActivity?.let {
            log.Log("Base List Fragment ${fragmentID.name}")
            it.SetNavigation(fragmentID)
        }

    }

    override fun NavigateTo(fragment: Fragments) {
        mActivity?.let {
            // Posting to the UI thread lets network callbacks running on background threads
            // trigger navigation.
            it.runOnUiThread {
                it.NavigateToFragment(fragment)
            }
        }
    }

    override fun closeKeyboard(closingTarget: EditText) {
        mActivity?.apply {
            val imm = getSystemService(Activity.INPUT_METHOD_SERVICE) as InputMethodManager
            imm.hideSoftInputFromWindow(closingTarget.windowToken, 0)
        }
    }

    override fun startSpinner() {
        mActivity?.apply {
            startSpinner()
        }
    }

    override fun stopSpinner() {
        mActivity?.apply {
            stopSpinner()
        }
    }

    /**
     * The default does nothing, so subclasses that need a vehicle call must override it.
     */
    override fun PostVehicleCall() {
    }

    override fun parseFailure(error: String) {
        super.parseFailure(error)

        mActivity?.let {

            it.runOnUiThread {
                // Only the exact text "Server Error" shows a dialog. Any other message is handled
                // solely by the interface default.
                if (error == "Server Error") {
                    AlertDialog.Builder(it.window.context)
                        .setTitle(R.string.app_name)
                        .setMessage(R.string.generic_error).setPositiveButton(
                            it.window.context.getString(R.string.ok)
                        ) { _, _ -> NavigateTo(Fragments.Login_Fragment) }.show()
                }
            }
        }
    }

    override fun invalidToken() {

        mActivity?.let {
            it.runOnUiThread {
                // Navigation to login starts before the dialog appears and is requested again when
                // OK is pressed. Because this runs on the UI thread, the nested runOnUiThread
                // executes immediately.
                NavigateTo(Fragments.Login_Fragment)
                stopSpinner()
                AlertDialog.Builder(it.window.context)
                    .setTitle(R.string.app_name)
                    .setMessage(R.string.session_expired).setPositiveButton(
                        it.window.context.getString(R.string.ok)
                    ) { _, _ -> NavigateTo(Fragments.Login_Fragment) }.show()
            }
        }
    }
}
