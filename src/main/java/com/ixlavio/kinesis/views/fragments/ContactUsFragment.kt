/*
 * Shows a contact form prefilled with the user's name and email from settings, checks it, and
 * posts it as JSON to the contact-us URL. onClickSubmit clears old errors and checks each trimmed
 * field. If a field fails, it focuses that field; otherwise it disables the form and sends the
 * request with networkCall set to Send_Contact_Request. parseSuccess does its UI work through
 * runOnUiThread: it reports success, clears the description and re-enables the form. The call
 * button opens the dialer with the customer-services number.
 */
package com.ixlavio.kinesis.views.fragments

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout

import androidx.annotation.NonNull
import androidx.annotation.Nullable

import com.ixlavio.kinesis.R
import com.ixlavio.kinesis.baseclasses.BaseFragment
import com.ixlavio.kinesis.constants.Fragments
import com.ixlavio.kinesis.constants.NetworkCalls
import com.ixlavio.kinesis.constants.SettingsConstants.SettingsKeys
import com.ixlavio.kinesis.extensions.fsSend
import com.ixlavio.kinesis.helpermethods.concatStrings
import com.ixlavio.kinesis.helpermethods.showAlert

import java.util.regex.Pattern

import org.json.JSONObject

class ContactUsFragment :
    BaseFragment() {

    companion object {
        fun newInstance(index: Fragments): ContactUsFragment =
            ContactUsFragment().apply {
                val args = Bundle()
                fragmentID = index
                args.putInt("index", index.ordinal)
                arguments = args
            }
    }

    private var mNameView: EditText? = null
    private var mEmailView: EditText? = null
    private var mDescriptionView: EditText? = null
    private var mSubmitButton: Button? = null
    private var mCallButton: LinearLayout? = null

    private var mExecutingCall = false
    private var mTempName: String = ""
    private var mTempEmail: String = ""
    private var mTempDescription: String = ""

    //Pattern for email validation
    private val PATTERN_VALID_EMAIL_ADDRESS =
        "^[a-zA-Z0-9.!#\$%&'*+/=?^_`{|}~-]+@((\\[[0-9]{1,3}\\.[0-9]{1,3}\\.[0-9]{1,3}\\.[0-9]{1,3}\\])|(([a-zA-Z\\-0-9]+\\.)+[a-zA-Z]{2,}))\$"

    @Nullable
    override fun onCreateView(
        inflater: LayoutInflater,
        @Nullable container: ViewGroup?,
        @Nullable savedInstanceState: Bundle?
    ): View? {
        super.onCreateView(inflater, container, savedInstanceState)
        val view = inflater.inflate(R.layout.fragment_contact_us, container, false)
        // get all the settings
        val firstName: String =
            settings.readString(
                SettingsKeys.First_Name
            )
        val surname: String =
            settings.readString(
                SettingsKeys.Surname
            )
        val email: String =
            settings.readString(
                SettingsKeys.Email_Address
            )

        val fullName: String = concatStrings(firstName, surname)

        mSubmitButton = view?.findViewById(R.id.button_cuf_submit)
        mSubmitButton?.let {
            // Each click first passes the view to fsSend with fragmentID and then runs the submit.
            // A null view skips only the fsSend step.
            it.setOnClickListener { v -> v?.let { it.fsSend(fragmentID) }; onClickSubmit() }
        }

        mCallButton = view?.findViewById(R.id.button_cuf_call)
        mCallButton?.let {
            // This works the same way as the submit button but opens the dialer instead.
            it.setOnClickListener { v -> v?.let { it.fsSend(fragmentID) }; onClickCall() }
        }

        mNameView = view?.findViewById(R.id.text_cuf_name)
        mNameView?.let {
            // The name and email are only prefilled, so the user can edit them before submitting.
            it.setText(fullName)
        }

        mEmailView = view?.findViewById(R.id.text_cuf_email)
        mEmailView?.let {
            it.setText(email)
        }

        // The description field starts empty and must be filled in before the form can be sent.
        mDescriptionView = view?.findViewById(R.id.text_cuf_description)

        return view
    }

    private fun onClickSubmit() {
        mNameView?.let {
            it.error = null
        }
        mEmailView?.let {
            it.error = null
        }
        mDescriptionView?.let {
            it.error = null
        }

        // The trim predicate removes every leading and trailing character at or below a space,
        // which covers control characters as well as blanks.
        val tempName = mNameView?.text.toString().trim { it <= ' ' }
        val tempEmail = mEmailView?.text.toString().trim { it <= ' ' }
        val tempDescription = mDescriptionView?.text.toString().trim { it <= ' ' }

        // Each failing check overwrites focusView, so the field that gets focus is the last one
        // that failed, in the order name, email, description.
        var cancel = false
        var focusView: View? = null

        // check for the name
        if (TextUtils.isEmpty(tempName)) {
            mNameView?.let {
                it.error = getString(R.string.error_field_required)
            }
            focusView = mNameView
            cancel = true
        }

        // check the email
        if (TextUtils.isEmpty(tempEmail)) {
            mEmailView?.let {
                it.error = getString(R.string.error_field_required)
            }
            focusView = mEmailView
            cancel = true
        }

        if (!TextUtils.isEmpty(tempEmail)) {
            if (!isValidEmailAddress(tempEmail)) {
                mEmailView?.let {
                    it.error = getString(R.string.error_field_email_not_valid)
                }
                focusView = mEmailView
                cancel = true
            }
        }

        // check for the description
        if (TextUtils.isEmpty(tempDescription)) {
            mDescriptionView?.let {
                it.error = getString(R.string.error_field_required)
            }
            focusView = mDescriptionView
            cancel = true
        }


        if (cancel) {
            // There was an error; don't send the request and focus the
            // last checked form field with an error.
            focusView?.let {
                it.requestFocus()
            }
        } else {
//        Go ahead and do the network call

            enableViews(false)
            // The views disabled just above stay disabled until parseSuccess re-enables them.
            var sendContactObject: JSONObject = JSONObject()

            // Any failure while filling the object is swallowed, so the request may be posted with
            // fewer fields.
            try {
                sendContactObject.put(
                    "customer",
                    settings.readString(SettingsKeys.Customer_ID)
                )
                sendContactObject.put("description", tempDescription);
                sendContactObject.put("name", tempName)
                sendContactObject.put("email", tempEmail)
            } catch (e: java.lang.Exception) {
            }

            // networkCall must be set before posting, because parseSuccess only acts when it
            // equals Send_Contact_Request.
            networkCall = NetworkCalls.Send_Contact_Request
            PostNetworkRequest(
                urlConstructor.getContactUs(),
                sendContactObject.toString(),
                MEDIA_TYPE_JSON
            )
        }
    }

    override fun parseSuccess(@NonNull response: String) {
        log.LogLongEntry(response)
        stopSpinner()
        // A response for any other networkCall is logged and stops the spinner, but leaves the
        // form disabled.
        if (networkCall == NetworkCalls.Send_Contact_Request) {
            mActivity?.runOnUiThread(java.lang.Runnable {
                // Success means the substring "true" appears anywhere in the response. Otherwise
                // no alert is shown and the text is kept, but the form is still re-enabled.
                if (response.contains("true")) {
                    mActivity?.let {
                        showAlert(it.window.context, R.string.app_name, R.string.text_cuf_message_3)
                    }
                    //clear the description
                    mDescriptionView?.setText("")
                }
                enableViews(true)
            })

        }
    }

    private fun getPhoneNumber(): String {
        return settings.readString(
            SettingsKeys.Customer_Services_Phone
        )
    }

    private fun onClickCall() {
        mExecutingCall = true
        // This opens the dialer with the stored number filled in; the user still has to place the
        // call.
        val phoneIntent = Intent(Intent.ACTION_DIAL)
        val u = Uri.parse("tel:" + getPhoneNumber())
        phoneIntent.data = u
        startActivity(phoneIntent)
    }

    fun isValidEmailAddress(email: String): Boolean {
        // The pattern is compiled again on every call. matches() requires the whole string to fit,
        // not just a part of it.
        val emailPattern = Pattern.compile(PATTERN_VALID_EMAIL_ADDRESS)
        val emailAddress: CharSequence = email
        val matcher = emailPattern.matcher(emailAddress)
        return matcher.matches()
    }

    /**
     * All five form views are switched together, and any view that was not found is skipped.
     */
    private fun enableViews(Enabled: Boolean) {
        mNameView?.let {
            it.setEnabled(Enabled)
        }
        mEmailView?.let {
            it.setEnabled(Enabled)
        }
        mDescriptionView?.let {
            it.setEnabled(Enabled)
        }
        mSubmitButton?.let {
            it.setEnabled(Enabled)
        }
        mCallButton?.let {
            it.setEnabled(Enabled)
        }
    }
}
