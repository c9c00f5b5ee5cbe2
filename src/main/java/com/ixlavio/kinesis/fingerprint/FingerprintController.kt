/*
 * Drives a fingerprint prompt. It starts and cancels FingerprintManagerCompat authentication and,
 * as that manager's callback, updates the status text and icon views. Errors and help messages
 * show a warning state, and a posted runnable resets it to the touch prompt after
 * ERROR_TIMEOUT_MILLIS. A success shows a check mark and notifies Callback after
 * SUCCESS_DELAY_MILLIS. Callers pair startListening with stopListening; cancellations made by
 * stopListening do not surface as errors.
 */
package com.ixlavio.kinesis.fingerprint

import android.content.Context
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.core.hardware.fingerprint.FingerprintManagerCompat
import androidx.core.os.CancellationSignal

import com.ixlavio.kinesis.R

class FingerprintController(private val fingerprintManager: FingerprintManagerCompat,
                            private val callback: Callback,
                            private val title: TextView,
                            private val subtitle: TextView,
                            private val errorText: TextView,
                            private val icon: ImageView,
                            val closeButton: Button) : FingerprintManagerCompat.AuthenticationCallback() {

    /**
     * Set by stopListening just before cancelling, so the error callback that the cancellation
     * triggers is ignored. Cleared on each start.
     */
    private var selfCancelled: Boolean = false
    /**
     * Non-null only between startListening and stopListening. stopListening also checks it to tell
     * whether a scan is running.
     */
    private var cancellationSignal: CancellationSignal? = null

    /**
     * Restores the idle prompt. The same instance is posted and removed everywhere, so
     * removeCallbacks can drop a pending reset.
     */
    private val resetErrorTextRunnable: Runnable = Runnable {
        errorText.setTextColor(ContextCompat.getColor(context, R.color.hint_color))
        errorText.text = context.getString(R.string.touch_sensor)
        icon.setImageResource(R.drawable.ic_fingerprint_white_24dp)
    }

    /**
     * Needs both sensor hardware and at least one enrolled fingerprint. Otherwise startListening
     * returns without listening.
     */
    private val isFingerprintAuthAvailable: Boolean
        get() = fingerprintManager.isHardwareDetected&&fingerprintManager.hasEnrolledFingerprints()

    init {
        // Posted rather than run directly, so the idle prompt is applied when the view's message
        // queue reaches it.
        errorText.post(resetErrorTextRunnable)

    }

    fun startListening(cryptoObject: FingerprintManagerCompat.CryptoObject) {
        if (!isFingerprintAuthAvailable) {
            return
        }
        // A fresh signal is created for every start, because a signal stays cancelled once cancel
        // has been called.
        cancellationSignal = CancellationSignal()
        selfCancelled = false
        fingerprintManager.authenticate(cryptoObject, 0 /* flags */, cancellationSignal!!, this, null /* handler */)
    }

    fun stopListening() {
        if (cancellationSignal != null) {
            selfCancelled = true
            cancellationSignal!!.cancel()
            cancellationSignal = null
        }
    }

    private fun showError(error: CharSequence?) {
        icon.setImageResource(R.drawable.ic_error_white_24dp)
        errorText.text = error
        errorText.setTextColor(
                ContextCompat.getColor(errorText.context, R.color.warning_color))
        // Dropping the pending reset restarts the timeout. For example, a second error 1000 ms
        // after the first keeps the warning for a full 1600 ms from the second.
        errorText.removeCallbacks(resetErrorTextRunnable)
        errorText.postDelayed(resetErrorTextRunnable, ERROR_TIMEOUT_MILLIS)
    }

    override fun onAuthenticationError(errMsgId: Int, errString: CharSequence?) {
        if (!selfCancelled) {
            showError(errString)
            // The error stays visible for 1600 ms before the caller hears of it. Errors after
            // stopListening are skipped entirely.
            icon.postDelayed({ callback.onError() }, ERROR_TIMEOUT_MILLIS)
        }
    }

    override fun onAuthenticationHelp(helpMsgId: Int, helpString: CharSequence?) {
        showError(helpString)
    }

    override fun onAuthenticationFailed() {
        showError(errorText.context.getString(R.string.fingerprint_not_recognized))
    }

    override fun onAuthenticationSucceeded(result: FingerprintManagerCompat.AuthenticationResult?) {
        // Prevents a still-pending error reset from overwriting the success text with the touch
        // prompt.
        errorText.removeCallbacks(resetErrorTextRunnable)
        icon.setImageResource(R.drawable.ic_check_white_24dp)
        errorText.setTextColor(
                ContextCompat.getColor(errorText.context, R.color.success_color))
        errorText.text = errorText.context.getString(R.string.fingerprint_recognized)
        // Waits 1300 ms so the check mark is seen before the caller proceeds.
        icon.postDelayed({ callback.onAuthenticated() }, SUCCESS_DELAY_MILLIS)
    }

    fun setTitle(title: CharSequence) {
        this.title.text = title
    }

    fun setSubtitle(subtitle: CharSequence) {
        this.subtitle.text = subtitle
    }

    /**
     * Receives the outcome of the fingerprint authentication.
     */
    interface Callback {
        /**
         * Called after authentication ended with an error.
         */
        fun onError()

        /**
         * Called when the user has been authenticated.
         */
        fun onAuthenticated()
    }

    companion object {
        /**
         * The timeout before the error message is cleared.
         */
        private const val ERROR_TIMEOUT_MILLIS = 1600L

        /**
         * The timeout before onAuthenticated is called after a successful fingerprint scan.
         */
        private const val SUCCESS_DELAY_MILLIS = 1300L

    }

    private val context: Context
        get() = errorText.context

}
