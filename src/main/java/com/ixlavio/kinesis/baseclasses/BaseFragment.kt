/*
 * Base class for fragments hosted in KinesisActivity. It keeps a reference to the host from attach
 * until destroy, and routes title, navigation, spinner and error-dialog calls through it, skipping
 * them when the reference is null. onCreateView prepares the analytics tracker, display settings
 * and database listeners. onResume then sets the host's navigation state and reports the screen
 * view. It also wires a fingerprint-offer panel, whose views setUpOfferFingerprint must bind
 * before the show and reset-password paths touch them.
 */
package com.ixlavio.kinesis.baseclasses

import android.app.Activity
import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView

import androidx.fragment.app.Fragment

import com.google.android.gms.analytics.HitBuilders
import com.google.android.gms.analytics.Tracker
import com.google.firebase.analytics.FirebaseAnalytics
import com.ixlavio.kinesis.R
import com.ixlavio.kinesis.application.KinesisApplication
import com.ixlavio.kinesis.common.FS
import com.ixlavio.kinesis.constants.Fragments
import com.ixlavio.kinesis.constants.NetworkCalls
import com.ixlavio.kinesis.helperclasses.AnalyticsHelper
import com.ixlavio.kinesis.helpermethods.showAlert
import com.ixlavio.kinesis.models.vehiclemodels.PositionModel
import com.ixlavio.kinesis.views.activities.KinesisActivity

abstract class BaseFragment : Fragment(), BaseNetworkInterface {
    override var networkCall: NetworkCalls = NetworkCalls.Login
    /**
     * Subclasses set this; it picks the host's navigation state and the analytics screen name.
     */
    override var fragmentID: Fragments = Fragments.No_Fragment
    override var params: HashMap<String, String> = HashMap()
    var mActivity: KinesisActivity? = null
    override var currentDeviceBase = PositionModel()
    private lateinit var mTracker: Tracker
    lateinit var offerFingerprintView: LinearLayout
    lateinit var resetPasswordButton: TextView

    override fun onAttach(activity: Activity) {
        super.onAttach(activity)
        // The cast throws ClassCastException if the fragment is attached to any other activity
        // type.
        mActivity = activity as KinesisActivity
    }

    override fun onDestroy() {
        super.onDestroy()
        // Clearing the host here makes later callbacks, such as late network replies, find null
        // and skip their UI work.
        mActivity = null
    }

    //Screen details things
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        super.onCreateView(inflater, container, savedInstanceState)
        activity?.also {
            // mTracker is only assigned when an activity is present, and SendScreenName reads it
            // on every resume.
            mTracker = ((it.application) as KinesisApplication).defaultTracker
            // The flag limits the display setup to its first run; fragments created after that
            // reuse the same settings.
            if (!display.screenInitialised) {
                display.updateDisplaySettings(it)
            }
            registerDatabaseListeners()
            FirebaseAnalytics.getInstance(it).setCurrentScreen(it, javaClass.simpleName, javaClass.simpleName)
        }
        return view
    }

    override fun onResume() {
        super.onResume()
        // Navigation state is set on the host before the screen view is reported.
        CompleteFragmentCreation()
        SendScreenName()
    }

    override fun onPause() {
        super.onPause()
    }

    //Analytics
    fun SendScreenName() {
        // The splash screen is never reported; every other fragment sends the same name to both
        // analytics sinks.
        if (fragmentID != Fragments.Splash_Fragment) {
            val map = mapOf("ScreenName" to AnalyticsHelper.getInstance().ScreenName(fragmentID))
            FS.event(mActivity!!, "ScreenView", map)

            mTracker.setScreenName(AnalyticsHelper.getInstance().ScreenName(fragmentID))
            mTracker.send(HitBuilders.ScreenViewBuilder().build())
        }
    }

    //MainActivity and Navigation
    override fun AddTitle(title: String) {
        if (mActivity != null) {
            mActivity!!.AddTitle(title)
        }
    }

    override fun CompleteFragmentCreation() {
        if (mActivity != null) {
            log.Log("Base Fragment")
            mActivity!!.SetNavigation(fragmentID)
        }
    }

    override fun NavigateTo(fragment: Fragments) {
        // The local copy gives the posted lambda a fixed non-null reference, even if onDestroy
        // clears the field before the UI thread runs it.
        val mActivity = this.mActivity
        if (mActivity != null) {
            mActivity.runOnUiThread { mActivity.NavigateToFragment(fragment) }
        }
    }

    override fun closeKeyboard(closingTarget: EditText) {
        if (mActivity != null) {
            val imm = mActivity!!.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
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

        val mActivity = this.mActivity
        if (mActivity != null) {
            mActivity.runOnUiThread {
                // Only the exact text "Server Error" gets the generic message, with OK returning
                // to login; any other text is shown verbatim in a plain alert.
                if (error == "Server Error") {
                    AlertDialog.Builder(mActivity.window.context)
                        .setTitle(R.string.app_name)
                        .setMessage(R.string.generic_error)
                        .setPositiveButton(mActivity.window.context.getString(R.string.ok)
                        ) { _, _ -> NavigateTo(Fragments.Login_Fragment) }
                        .show()
                } else {
                    showAlert(
                        mActivity.window.context,
                        getString(R.string.app_name),
                        error
                    )
                }
            }
        }
    }

    override fun invalidToken() {
        val mActivity = this.mActivity
        if (mActivity != null) {
            mActivity.runOnUiThread {
                // Navigation to login happens at once, and pressing OK on the session-expired
                // dialog navigates there again.
                NavigateTo(Fragments.Login_Fragment)
                stopSpinner()
                AlertDialog.Builder(mActivity.window.context)
                    .setTitle(R.string.app_name)
                    .setMessage(R.string.session_expired)
                    .setPositiveButton(mActivity.window.context.getString(R.string.ok)
                    ) { _, _ -> NavigateTo(Fragments.Login_Fragment) }
                    .show()
            }
        }
    }


    protected fun setUpFingerprint(view: View?) {

    }

    open fun showOfferFingerprint() {
        offerFingerprintView.setVisibility(View.VISIBLE);
    }

    /**
     * If view is null, nothing is bound, and later calls to showOfferFingerprint or
     * callResetPassword throw UninitializedPropertyAccessException on the lateinit fields.
     */
    open fun setUpOfferFingerprint(view: View?) {
        view?.let {
            offerFingerprintView = it.findViewById(R.id.offer_fingerprint_view)
            // The panel and the reset button both start hidden. The cancel button only hides the
            // panel again.
            offerFingerprintView.setVisibility(View.GONE)
            resetPasswordButton = it.findViewById(R.id.button_reset_password)
            resetPasswordButton.setOnClickListener({
                callResetPassword()
            })
            resetPasswordButton.visibility = View.GONE
            var fingerprintHoldoffButton: TextView = it.findViewById(R.id.button_cancel_fingerprint)
            fingerprintHoldoffButton.setOnClickListener({
                offerFingerprintView.setVisibility(View.GONE);
            })
        }
    }

    private fun callResetPassword() {
        mActivity?.also {
            // Opens the reset-password URL from a string resource in an external viewer. The panel
            // is hidden whether or not a host was present.
            startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(it.getString(R.string.reset_password_url))))
        }
        offerFingerprintView.setVisibility(View.GONE);

    }

    fun popFingerprintSelector() {
        showOfferFingerprint()
    }

    fun closeKBNoFocus() {
        // The non-null cast needs an attached activity; with none, it throws instead of returning.
        val imm: InputMethodManager =
            activity?.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager

        //Find the currently focused view, so we can grab the correct window token from it.
        val view: View? = activity?.currentFocus
        // With no focused view there is no window token to use, so the keyboard is left as it is.
        if (view != null) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0)
        }
    }

    /**
     * Empty default, so subclasses only override it when they handle vehicle calls.
     */
    override fun PostVehicleCall() {
    }

}
