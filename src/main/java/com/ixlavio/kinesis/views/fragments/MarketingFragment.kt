/*
 * Shows a marketing page loaded from a content service, along with a contact form that posts the
 * user's details. On each resume it requests a base document list and takes the first ref. It then
 * requests the matching documents in the configured language and fills in the title, the HTML body
 * and a background image scaled to the text's height. The inherited networkCall field records
 * which request is in flight, and parseSuccess and the failure callbacks branch on it, so it must
 * be set before each request is sent. mContactPending stops a resume from starting a content
 * fetch, which would overwrite networkCall while a contact request is outstanding.
 */
package com.ixlavio.kinesis.views.fragments

import android.os.Build
import android.os.Bundle
import android.text.Html
import android.text.InputType
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView

import com.ixlavio.kinesis.R
import com.ixlavio.kinesis.baseclasses.BaseFragment
import com.ixlavio.kinesis.constants.Fragments
import com.ixlavio.kinesis.constants.NetworkCalls
import com.ixlavio.kinesis.constants.SettingsConstants
import com.ixlavio.kinesis.customcomponents.ComboEditBox
import com.ixlavio.kinesis.helperclasses.DisplayHelper
import com.ixlavio.kinesis.helpermethods.showAlert
import com.ixlavio.kinesis.helpermethods.concatStrings
import com.ixlavio.kinesis.helpermethods.isValidEmailAddress
import com.ixlavio.kinesis.models.contactus.ContactError
import com.ixlavio.kinesis.models.contactus.ContactUsModel
import com.ixlavio.kinesis.models.marketing.MarketingBase
import com.ixlavio.kinesis.models.marketing.MarketingBody
import com.ixlavio.kinesis.models.marketing.MarketingResults
import com.ixlavio.kinesis.models.marketing.MarketingText
import com.squareup.picasso.Picasso
import com.squareup.picasso.RequestCreator

import okhttp3.Response

import org.json.JSONObject

class MarketingFragment : BaseFragment() {
    private var mNameView: ComboEditBox? = null
    private var mEmailView: ComboEditBox? = null
    private var mPhoneView: ComboEditBox? = null
    lateinit var mSubmitButton: Button
    /**
     * True from the moment a contact request is posted until any success or failure callback
     * handles it; while true, onResume skips the content fetch.
     */
    private var mContactPending = false

    /**
     * Assigned in onCreateView, so updatePage must not run before the view exists.
     */
    private lateinit var mTitle : TextView
    private lateinit var mBody  : TextView
    private lateinit var mImage : ImageView

    companion object {
        /**
         * Stores the enum both on the fragment and as its ordinal under "index" in the arguments
         * bundle.
         */
        fun newInstance(index: Fragments): MarketingFragment {
            val myFragment = MarketingFragment()

                myFragment.fragmentID = index
                val args = Bundle()
                args.putInt("index", index.ordinal)
                myFragment.arguments = args

            return myFragment
        }
    }


    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        super.onCreateView(inflater, container, savedInstanceState)
        val view = inflater.inflate(R.layout.fragment_dp_marketing, container, false)

        mTitle = view.findViewById(R.id.marketing_title)
        mBody  = view.findViewById(R.id.marketing_body)
        mImage = view.findViewById(R.id.marketing_image)

        // The form starts out prefilled from stored settings; the name is built by concatStrings
        // from first name and surname.
        val email = settings.readString(SettingsConstants.SettingsKeys.Email_Address)

        val fullName = concatStrings(settings.readString(SettingsConstants.SettingsKeys.First_Name), settings.readString(SettingsConstants.SettingsKeys.Surname))

        mNameView = view.findViewById<ComboEditBox>(R.id.text_cuf_name)

        if (mNameView != null) {
            mNameView!!.text = fullName
        }

        mEmailView = view.findViewById<ComboEditBox>(R.id.text_cuf_email)

        if (mEmailView != null) {
            mEmailView!!.text = email
        }

        mPhoneView = view.findViewById<ComboEditBox>(R.id.text_cuf_phone)

        // Phone keyboard, which allows a leading plus, spaces and other dialling characters.
        mPhoneView?.edit?.setInputType(InputType.TYPE_CLASS_PHONE)

        mSubmitButton = view.findViewById(R.id.marketing_submit)
        mSubmitButton.setOnClickListener { onClickSubmit() }
        // Disabled until updatePage posts the re-enable, so the form cannot be sent before
        // marketing content has arrived.
        mSubmitButton.isEnabled = false

        return view
    }


    /**
     * The marketing content is fetched again on every resume, not just on first display,
     * except while a contact request is pending.
     */
    override fun onResume() {
        super.onResume()

        var activity = mActivity

        // Fetching here would reset networkCall to Marketing_Base, so the pending contact response
        // would be parsed by the wrong branch.
        if (activity != null && !mContactPending) {
            callMarketingBase()
        }
    }


    private fun callMarketingBase() {
        // Set before the request so parseSuccess parses the reply as the base document list.
        networkCall = NetworkCalls.Marketing_Base

        val endPoint = getString(R.string.marketing_cms, urlConstructor.ServerString()) + "api/v2?access_token=YOUR_ACCESS_TOKEN"

        GetNetworkRequest(endPoint)
    }

    private fun callMarketingBody(ref : String) {
        // Language comes from a string resource, so it follows the app's resource configuration.
        val lang = getString(R.string.marketing_language)

        networkCall = NetworkCalls.Marketing_Body

        // The ref from the base response and the language are placed into the query as given.
        val endPoint = getString(R.string.marketing_cms, urlConstructor.ServerString()) + "api/v2/documents/search?ref=$ref&lang=$lang&access_token=YOUR_ACCESS_TOKEN"

        GetNetworkRequest(endPoint)
    }

    override fun parseSuccess(response: String) {
        super.parseSuccess(response)

        log.LogLongEntry(response)

        // Dispatch depends only on networkCall, i.e. on the request most recently started.
        if (networkCall == NetworkCalls.Send_Contact_Request) {
            mContactPending = false
            val returnedJSON: ContactUsModel

            returnedJSON = gson.fromJson(response, ContactUsModel::class.java)

            val activity = this.getActivity()
            // Both outcomes are handed to the UI thread, because they touch views and show alerts.
            if (returnedJSON.success) {
                if (activity != null) {
                    activity.runOnUiThread(Runnable { showThanks(returnedJSON.feedback_id) })
                }
            } else {
                if (activity != null) {
                    activity.runOnUiThread(Runnable { showFormError(returnedJSON) })
                }
            }
        } else if (networkCall == NetworkCalls.Marketing_Base) {
            try {
                val marketingBase = gson.fromJson(response, MarketingBase::class.java)

                // Only the first ref is used. An empty list or a parse exception goes to
                // parseFailure(), which only logs for content calls, so the submit button stays
                // disabled.
                if (marketingBase.refs.size > 0) {
                    callMarketingBody(marketingBase.refs.get(0).ref)
                } else {
                    parseFailure()
                }
            } catch (e : Exception) {
                e.message?.let { log.LogError(it) }
                parseFailure()
            }

        } else if (networkCall == NetworkCalls.Marketing_Body) {
            try {
                val marketingBody = gson.fromJson(response, MarketingBody::class.java)

                // Only the first result is shown; none, or a parse error, ends the same way as an
                // empty ref list.
                if (marketingBody.results.size > 0) {
                    val results: MarketingResults = marketingBody.results.get(0)

                    updatePage(results)
                } else {
                    parseFailure()
                }
            } catch (e : Exception) {
                e.message?.let { log.LogError(it) }
                parseFailure()
            }
        }

    }

    private fun updatePage(marketingResults: MarketingResults) {
        val activity = mActivity
        if (activity != null) {
            activity.runOnUiThread {
                if (marketingResults.data.title.size > 0) {
                    // The last title entry wins when several are present.
                    val textItem: MarketingText = marketingResults.data.title.last()

                    mTitle.text = textItem.text
                }

                var widthSpec: Int
                var heightSpec: Int
                widthSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED)
                heightSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED)
                // This measurement happens before the text is set and is used only for the log
                // line below.
                mBody.measure(widthSpec, heightSpec)

                log.Log("Measure height pre text = " + mBody.getMeasuredHeight())

                if (marketingResults.data.page_text.size > 0) {
                    val textItem: MarketingText = marketingResults.data.page_text.last()

                    // API 24 and later use the flagged overload; older versions fall back to the
                    // single-argument form.
                    if (Build.VERSION.SDK_INT >= 24) {
                        mBody.setText(Html.fromHtml(textItem.text, Html.FROM_HTML_MODE_LEGACY))
                    } else {
                        mBody.setText(Html.fromHtml(textItem.text))
                    }
                }


                // The image is loaded only when a URL is present; otherwise mImage keeps what it
                // had.
                if (marketingResults.data.background_image.url.length > 0) {
                    // Size the background image to cover the combined height of the title and body text
                    widthSpec = View.MeasureSpec.makeMeasureSpec(DisplayHelper.getInstance().screenWidth, View.MeasureSpec.AT_MOST)
                    heightSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED)
                    // Width is capped at the screen width and height is unconstrained, so each
                    // view reports the height its wrapped text needs.
                    mBody.measure(widthSpec, heightSpec)
                    mTitle.measure(widthSpec, heightSpec)


                    log.Log("Measure height post text = " + mBody.getMeasuredHeight())

                    val height = mBody.getMeasuredHeight() + mTitle.getMeasuredHeight()

                    // For example, a 1600 by 800 image gives an aspect of 2; with text measuring
                    // 500 pixels the target becomes 1000 by 500, and centerCrop trims any
                    // overflow.
                    val aspect = marketingResults.data.background_image.dimensions.width / marketingResults.data.background_image.dimensions.height

                    log.Log("Aspect = $aspect")

                    val width = aspect * height

                    log.Log("width = $width")

                    val url = marketingResults.data.background_image.url

                    val pic : RequestCreator = Picasso.with(activity.baseContext).load(url).resize(width.toInt(), height).centerCrop()
                    pic.into(mImage)
                }
            }
        }

        // Posted to the UI thread; runs even when there is no activity and the page update was skipped.
        mSubmitButton.post { mSubmitButton.isEnabled = true }
    }

    private fun onClickSubmit() {
        log.Log("onClickSubmit")

        mNameView?.setError(null)
        mEmailView?.setError(null)
        mPhoneView?.setError(null)

        // Trimming drops spaces and any control characters from both ends.
        val name = mNameView?.text.toString().trim { it <= ' ' }
        val email = mEmailView?.text.toString().trim { it <= ' ' }
        val phone = mPhoneView?.text.toString().trim { it <= ' ' }

        var focusView: View? = null
        var cancel = false

        // Check for a name
        if (TextUtils.isEmpty(name)) {
            // An empty error string marks the field without a message.
            mNameView?.setError("")
            focusView = mNameView
            cancel = true
        }

        // Check for a valid email address.
        if (TextUtils.isEmpty(email)) {
            mEmailView?.setError("")
            // When both name and email fail, email is checked last, so it receives focus.
            focusView = mEmailView
            cancel = true
        } else if (!email.isValidEmailAddress()){
            mEmailView?.setError("")
            focusView = mEmailView
            cancel = true
        }


        if (cancel) {
            // There was an error; focus the last form field with an error.
            focusView?.requestFocus()
        } else {
            // Inputs stay disabled while the request is pending. showFormError and
            // contactUsFailed turn them back on.
            enableViews(false)

            val jsonParam = JSONObject()

            try {

                // The user id is sent as text, and the comments and form type are fixed values.
                jsonParam.put("user_id", settings.readInt(SettingsConstants.SettingsKeys.User_ID).toString())
                jsonParam.put("customer_surr_id", settings.readString(SettingsConstants.SettingsKeys.Customer_ID))
                jsonParam.put("comments", "This is an atom customer interested by our hard wired devices")
                jsonParam.put("name", name)
                jsonParam.put("email_address", email)
                jsonParam.put("contact_form_type", "C")

                // Phone is optional and is sent only when non-empty.
                if (phone.length > 0) {
                    jsonParam.put("contact_number", phone)
                }


            } catch (e : Exception) {

            }

            // Set before posting so the reply reaches the contact branches, and so a resume
            // meanwhile does not refetch content.
            networkCall = NetworkCalls.Send_Contact_Request
            mContactPending = true
            log.Log(jsonParam.toString())
            PostNetworkRequest(urlConstructor.contactUsNew, jsonParam.toString(), MEDIA_TYPE_JSON)
        }
    }


    override fun parseSuccessfulFailure(response: String) {
        super.parseSuccessfulFailure(response)

        if (networkCall == NetworkCalls.Send_Contact_Request) {
            mContactPending = false
            // An error body is wrapped in ContactUsModel so it shares the display path used for
            // unsuccessful replies.
            val returnedJSON = gson.fromJson(response, ContactError::class.java)

            val activity = mActivity

            if (activity != null) {
                activity.runOnUiThread(Runnable { showFormError(ContactUsModel(returnedJSON)) })
            }
        }
    }

    fun showFormError(model: ContactUsModel) {
        log.Log("Fail  - $model")

        var identified = false

        if (model.errors != null) {

            // A contact_number error marks the phone field, and a user_id error marks the name
            // field; errors of any other kind end in the generic alert.
            if (model.errors?.contact_number != null) {
                mPhoneView?.setError("")
                identified = true
            }

            if (model.errors?.user_id != null) {
                mNameView?.setError("")
                identified = true
            }
        }

        if (!identified) {
            log.Log("Unknown failure")

            contactUsFailed()
        }

        // Inputs are re-enabled in every case, whether the error was mapped to a field or not.
        enableViews(true)
    }

    /**
     * All three parseFailure overloads act only on contact requests: they clear the pending flag
     * and show the generic alert. Failures of content calls are just logged.
     */
    override fun parseFailure() {
        log.Log("Fail  - No error")

        if (networkCall == NetworkCalls.Send_Contact_Request) {
            mContactPending = false
            contactUsFailed()
        }
    }

    override fun parseFailure(response: Response) {
        log.Log("Fail  - $response")

        if (networkCall == NetworkCalls.Send_Contact_Request) {
            mContactPending = false
            contactUsFailed()
        }
    }

    override fun parseFailure(error: String) {
        log.Log("Fail  - $error")

        if (networkCall == NetworkCalls.Send_Contact_Request) {
            mContactPending = false
            contactUsFailed()
        }
    }

    /**
     * Only the text fields are toggled; the submit button is left as it is.
     */
    private fun enableViews(enabled : Boolean) {
        log.Log("enableViews")

        mNameView?.isEnabled = enabled
        mEmailView?.isEnabled = enabled
        mPhoneView?.isEnabled = enabled
    }

    /**
     * Shows a fixed confirmation alert; the inputs stay disabled after a successful send.
     */
    private fun showThanks(feedback_id: String) {
        log.Log("showThanks")

        val activity = mActivity

        if (activity != null) {

            val context = activity.window.context

            showAlert(context, R.string.app_name, R.string.yourrequest)
        }
    }

    /**
     * Switches to the UI thread itself, so the network failure callbacks can call it directly.
     */
    fun contactUsFailed() {
        log.Log("contactUsFailed")

        val activity = mActivity
        if (activity != null) {
            activity.runOnUiThread {
                val context = activity.window.context

                showAlert(context, R.string.app_name, R.string.generic_error)
                enableViews(true)
            }
        }
    }
}
