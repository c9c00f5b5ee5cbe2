/*
 * Shows a web page of marketing content above an enquiry form for name, email and phone, and posts
 * a valid form as a JSON request. onCreate finds the views and sets the listeners, and pageLoaded
 * swaps the loader for the scroll view once the web view reports full progress or a finished page.
 * send checks the fields, disables them, shows the form spinner and starts an authenticated POST
 * through BaseActivity. The reply comes back through parseSuccess or parseFailure, which move
 * their work onto the UI thread. A 200 reply shows a thank-you dialog that closes the screen, and
 * any other outcome enables the fields again and shows a generic error.
 */
package com.ixlavio.kinesis.views.activities

import BaseClasses.BaseActivity
import android.app.AlertDialog
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.webkit.WebChromeClient
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageButton
import androidx.core.widget.NestedScrollView
import com.airbnb.lottie.LottieAnimationView
import com.ixlavio.kinesis.R
import com.ixlavio.kinesis.constants.NetworkCalls
import com.ixlavio.kinesis.constants.SettingsConstants
import com.ixlavio.kinesis.customcomponents.ComboEditBox
import com.ixlavio.kinesis.helperclasses.SettingHelper
import com.ixlavio.kinesis.helpermethods.isValidEmailAddress
import com.ixlavio.kinesis.helpermethods.isValidPhoneNumber
import com.ixlavio.kinesis.helpermethods.showAlert
import okhttp3.Response
import org.json.JSONObject

class MarketingActivity : BaseActivity()
{
    var mScrollView: NestedScrollView? = null
    var mWebView: WebView? = null
    var mCloseButton: ImageButton? = null

    var mFormSpinner: LottieAnimationView? = null
    var mNameTextBox: ComboEditBox? = null
    var mEmailTextBox: ComboEditBox? = null
    var mPhoneTextBox: ComboEditBox? = null
    var mSubmitButton: Button? = null
    var mLoader: FrameLayout? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_marketing)

        mFormSpinner = findViewById(R.id.form_spinner)
        mNameTextBox = findViewById(R.id.text_cuf_name)
        mEmailTextBox = findViewById(R.id.text_cuf_email)
        mPhoneTextBox = findViewById(R.id.text_cuf_phone)
        mSubmitButton = findViewById(R.id.marketing_submit)

        mWebView = findViewById(R.id.webview)
        mWebView?.settings?.javaScriptEnabled = true
        // The page address comes from the marketing_cms string resource, with the server string
        // filled into its placeholder.
        mWebView?.loadUrl(getString(R.string.marketing_cms, urlConstructor.ServerString()))

        mWebView?.webChromeClient = object: WebChromeClient() {

            override fun onProgressChanged(view: WebView, progress: Int) {
                super.onProgressChanged(view, progress)
                // Both this callback and onPageFinished can fire for the same page, in either
                // order, and pageLoaded only sets visibilities, so running it twice has no further
                // effect.
                if (progress >= 100)
                    pageLoaded()
            }

        }

        mWebView?.webViewClient = object: WebViewClient() {

            override fun onPageFinished(view: WebView?, url: String?) {
                super.onPageFinished(view, url)
                pageLoaded()
            }

        }

        mCloseButton = findViewById<ImageButton>(R.id.close_button)
        mCloseButton?.setOnClickListener {
            finish()
        }

        mScrollView = findViewById(R.id.scrollView)

        mLoader = findViewById<FrameLayout>(com.ixlavio.fueltrace.R.id.spinner_view)

        mSubmitButton?.setOnClickListener {
            send()
        }
    }

    fun send(){
        // Trimming with it <= ' ' removes spaces and control characters at both ends, so a field
        // holding only blanks counts as empty.
        var name = mNameTextBox?.text.toString().trim { it <= ' ' }
        var email = mEmailTextBox?.text.toString().trim { it <= ' ' }
        var phone = mPhoneTextBox?.text.toString().trim { it <= ' ' }

        // Every check runs instead of stopping at the first failure, so each bad field gets
        // marked, and focusView ends on the last failing field in the order name, email, phone.
        var cancel = false
        var focusView : View? = null

        if (TextUtils.isEmpty(name))
        {
            mNameTextBox?.setError("")
            focusView = mNameTextBox
            cancel = true
        }

        if (TextUtils.isEmpty(email))
        {
            mEmailTextBox?.setError("")
            focusView = mEmailTextBox
            cancel = true
        }

        // The format check runs only for a non-empty email, so an empty email is flagged once, by
        // the check above.
        if (!TextUtils.isEmpty(email) && !isValidEmailAddress(email))
        {
            mEmailTextBox?.setError("")
            focusView = mEmailTextBox
            cancel = true
        }

        // An empty phone number and a badly formed one both take this single branch.
        if (TextUtils.isEmpty(phone) || !isValidPhoneNumber(phone))
        {
            mPhoneTextBox?.setError("")
            focusView = mPhoneTextBox
            cancel = true
        }

        val mSettings: SettingHelper = SettingHelper.getInstance()

        if (cancel)
        {
            focusView?.requestFocus()
            return
        }
        else
        {
            // The fields stay disabled while the request is pending, and error() enables them
            // again if it fails.
            val fieldArr = arrayOf(mNameTextBox, mEmailTextBox, mPhoneTextBox)

            for (i in fieldArr.indices)
            {
                val box = fieldArr[i]
                box?.isEnabled = false
            }

            val params: JSONObject = JSONObject()

            // Any exception here is swallowed, so the request still goes out with whatever keys
            // were put before the failure.
            try
            {
                params.put("customer", mSettings.readString(SettingsConstants.SettingsKeys.Customer_ID))
                params.put("company", mSettings.readString(SettingsConstants.SettingsKeys.Customer_Name))
                params.put("name", name)
                params.put("email", email)
                params.put("fleet_size", "0")
                params.put("phone", phone)
            }
            catch (ex: Exception){}

            // Submit request

            networkCall = NetworkCalls.Send_Dashcam_Enquiry_Request
            log.Log(params.toString())

            mFormSpinner?.visibility = View.VISIBLE
            // The reply is handled by parseSuccess or parseFailure below, which wrap their view
            // changes in runOnUiThread.
            PostNetworkRequesWithAuth(urlConstructor.dashcamEnquiry, params.toString(), MEDIA_TYPE_JSON)
        }
    }

    override fun parseSuccess(response: Response) {
        super.parseSuccess(response)
        // Only status 200 counts as success: a 201 or any other code goes to error(), the same as
        // a network failure.
        if (response!!.code == 200) {
            runOnUiThread {
                mFormSpinner?.visibility = View.GONE
                // Tapping OK finishes the activity, and the fields stay disabled because the
                // enquiry has been sent.
                val builder: AlertDialog.Builder = AlertDialog.Builder(this)
                builder.setTitle(R.string.thankyou)
                builder.setMessage(R.string.yourrequest)
                        .setPositiveButton(
                                getString(R.string.ok)
                        ) { _, _ -> finish() }
                builder.show()
            }
        }
        else {
            error()
        }
        return
    }

    override fun parseFailure(error: String) {
        super.parseFailure(error)
        // A failed request gets the same handling as a non-200 reply.
        error()
    }

    private fun error(){
        runOnUiThread {
            mFormSpinner?.visibility = View.GONE
            // Enables the same three fields that send disabled, so the user can correct them and
            // submit again.
            arrayOf(mNameTextBox, mEmailTextBox, mPhoneTextBox).forEach { it?.isEnabled = true }
            showAlert(this@MarketingActivity, R.string.dashcam_menu_title, R.string.generic_error)
        }
    }

    fun pageLoaded(){
        runOnUiThread {
            // Hides the loading overlay and shows the scroll view that holds the page and the
            // form.
            mLoader?.visibility = View.GONE
            mScrollView?.visibility = View.VISIBLE
        }
    }
}
