/*
 * Runs a contact form and, after it is accepted, an eleven-step rating screen. onCreateView binds
 * the views, fills in name and email from settings, and builds three index-aligned view lists for
 * the rating scale. onResume uses the shared contactHelper.currentContact to pick the title, the
 * question and the optional sections. onClickSubmit checks the form and posts it, and the parse
 * callbacks sort each reply by the networkCall field, which must be set before every
 * PostNetworkRequest. A successful contact reply saves its feedback_id in contactHelper.npsID and
 * shows the rating view, whose score tryToSubmit posts before the screen returns to the main menu.
 */
package com.ixlavio.kinesis.views.fragments

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.text.InputType
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.NumberPicker
import android.widget.SeekBar
import android.widget.TextView

import com.ixlavio.kinesis.R
import com.ixlavio.kinesis.baseclasses.BaseFragment
import com.ixlavio.kinesis.common.LoggingService
import com.ixlavio.kinesis.constants.ContactsConstants.ContactQueryTypes
import com.ixlavio.kinesis.constants.Fragments
import com.ixlavio.kinesis.constants.NetworkCalls
import com.ixlavio.kinesis.constants.SettingsConstants
import com.ixlavio.kinesis.customcomponents.ComboEditBox
import com.ixlavio.kinesis.extensions.fsSend
import com.ixlavio.kinesis.extensions.fsShow
import com.ixlavio.kinesis.helperclasses.ContactHelper
import com.ixlavio.kinesis.helpermethods.concatStrings
import com.ixlavio.kinesis.helpermethods.showAlert
import com.ixlavio.kinesis.models.contactus.ContactError
import com.ixlavio.kinesis.models.contactus.ContactUsModel

import java.util.ArrayList
import java.util.regex.Pattern

import okhttp3.Response

import org.json.JSONObject

class NewContactUsFragment : BaseFragment() {

    private var mTimePickerButton: LinearLayout? = null
    private var mSubmitButton: Button? = null
    private var mCallButton: LinearLayout? = null
    private var mTimePickerView: LinearLayout? = null
    private var mNameView: ComboEditBox? = null
    private var mEmailView: ComboEditBox? = null
    private var mVehicleRegistration: ComboEditBox? = null
    private var mVehicleMake: ComboEditBox? = null
    private var mVehicleModel: ComboEditBox? = null
    private var mPhoneView: ComboEditBox? = null
    private var mTimePickerLabel: TextView? = null
    private var mDescriptionView: ComboEditBox? = null
    private var mNumberOfDevices: ComboEditBox? = null
    /**
     * Assigned in onCreateView and read by showQuestion from onResume, so it relies on the
     * fragment lifecycle running onCreateView first.
     */
    private lateinit var mQuestionText: TextView
    private var mInvoiceView : ComboEditBox? = null
    private var mTempName: String = ""
    private var mTempEmail: String = ""
    private var mTempDescription: String = ""
    private var mExecutingCall = false
    /**
     * Hour that getTimeFromSelection formats; it starts at 9, the same as hourSpinner's lower
     * bound.
     */
    var selectedHour: Int = 9
    var hourSpinner: NumberPicker? = null
    var minuteSpinner: NumberPicker? = null
    /**
     * This is an index, not minutes: 1 means half past and any other value means on the hour,
     * which matches minuteSpinner's 0..1 range.
     */
    var selectedMinute: Int = 0
    /**
     * Gate checked by tryToSubmit. It is false until the user first touches the slider, and
     * onCreateView sets it to false again.
     */
    var sliderIsActive = false
    var slider: SeekBar? = null
    var ratingView: LinearLayout? = null
    var value: TextView? = null
    var submit: Button? = null
    /**
     * Both colours are read from resources in onCreateView and used by shiftViewsTo to mark the
     * chosen value and the end labels.
     */
    var unselectedValueColour: Int = 0
    var selectedValueColour: Int = 0
    /**
     * Both labels are lateinit and recoloured on every shiftViewsTo call, so they must be bound
     * before the first shiftViewsTo(-1) at the end of onCreateView.
     */
    private lateinit var notLikely: TextView
    private lateinit var veryLikely: TextView
    /**
     * currentContact picks the form variant in onResume and onClickSubmit. npsID carries the
     * feedback id from showThanks to the rating post.
     */
    private val contactHelper = ContactHelper.getInstance()

    /**
     * The local part allows letters, digits and the listed symbols. After @ comes either a
     * bracketed group of four 1–3 digit numbers separated by dots, or one or more dot-ended labels
     * followed by a top-level part of at least two letters.
     */
    private val PATTERN_VALID_EMAIL_ADDRESS =
        "^[a-zA-Z0-9.!#\$%&'*+/=?^_`{|}~-]+@((\\[[0-9]{1,3}\\.[0-9]{1,3}\\.[0-9]{1,3}\\.[0-9]{1,3}\\])|(([a-zA-Z\\-0-9]+\\.)+[a-zA-Z]{2,}))\$"

    /**
     * Allows any number of leading plus signs, then only whitespace, dots, slashes and digits. For
     * example, "+12 345.678/90" matches, and "12-34" fails on the hyphen.
     */
    private val PATTERN_VALID_PHONE_NUMBER = "^[+]*[\\s\\./0-9]*\$"
    val hourArray: Array<String> = arrayOf("09", "10", "11", "12", "13", "14", "15", "16", "17")
    val minArray: Array<String> = arrayOf("00", "30")

    /**
     * Entry i of each list belongs to step i of the rating scale. The add*ToList helpers fill the
     * lists in call order, and shiftViewsTo compares each index with the slider progress.
     */
    var arrayOfMinBG: ArrayList<View> = ArrayList<View>()
    var arrayOfDots: ArrayList<ImageView> = ArrayList<ImageView>()
    var arrayOfValues: ArrayList<TextView> = ArrayList<TextView>()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        super.onCreateView(inflater, container, savedInstanceState)
        log.Log("OCV")
        val v = inflater.inflate(R.layout.fragment_contact_us_new, container, false)
        // Colours are cached here because shiftViewsTo runs before this method returns.
        unselectedValueColour = resources.getColor(R.color.kinesis_body_text)
        selectedValueColour = resources.getColor(R.color.station_text_blue)
        val name = settings.readString(SettingsConstants.SettingsKeys.First_Name)
        val surname = settings.readString(SettingsConstants.SettingsKeys.Surname)
        val email = settings.readString(SettingsConstants.SettingsKeys.Email_Address)
        val fullname = concatStrings(name, surname)

        mSubmitButton = v.findViewById<View>(R.id.button_cuf_submit) as Button?
        if (mSubmitButton != null)
            // This button sends the contact form. The rating screen has its own submit button,
            // wired further down to tryToSubmit.
            mSubmitButton!!.setOnClickListener {
                it?.fsSend((fragmentID))
                onClickSubmit()
            }

        mNameView = v.findViewById<View>(R.id.text_cuf_name) as ComboEditBox?
        if (mNameView != null) {
            mNameView!!.text = fullname
        }

        mEmailView = v.findViewById<View>(R.id.text_cuf_email) as ComboEditBox?
        if (mEmailView != null) {
            mEmailView!!.text = email
        }

        mPhoneView = v.findViewById<View>(R.id.text_cuf_phone) as ComboEditBox?
        mPhoneView?.edit?.inputType = InputType.TYPE_CLASS_PHONE

        mTimePickerLabel = v.findViewById<View>(R.id.timepickerlabel) as TextView?
        mTimePickerButton = v.findViewById<View>(R.id.timepicker_layout) as LinearLayout?
        mTimePickerView = v.findViewById<View>(R.id.timepicker_body) as LinearLayout?

        mDescriptionView = v.findViewById<View>(R.id.text_cuf_description) as ComboEditBox?
        mInvoiceLayout = v.findViewById(R.id.invoice_layout)
        // Both layouts are lateinit and used directly in onResume, so the layout must provide
        // these ids.
        mAdditionalDevicesLayout = v.findViewById(R.id.additional_devices_view)
        mInvoiceView = v.findViewById<View>(R.id.text_cuf_invoice) as ComboEditBox?

        mNumberOfDevices = v.findViewById<View>(R.id.num_devices) as ComboEditBox?
        mVehicleMake = v.findViewById<View>(R.id.vehicle_make) as ComboEditBox?
        mVehicleModel = v.findViewById<View>(R.id.vehicle_model) as ComboEditBox?
        mVehicleRegistration = v.findViewById<View>(R.id.registration) as ComboEditBox?

        if (v != null) {
            mQuestionText = v.findViewById<View>(R.id.main_question) as TextView

            val close = v.findViewById<View>(R.id.close_nps) as ImageView
            // Closing leaves for the main menu without posting a score.
            close.setOnClickListener { NavigateTo(Fragments.Main_Menu) }

            notLikely = v.findViewById<View>(R.id.not_likely) as TextView
            veryLikely = v.findViewById<View>(R.id.very_likely) as TextView
        }


        val clickAway = v.findViewById<View>(R.id.closekbarea) as LinearLayout?
        clickAway?.setOnClickListener { closeKBNoFocus() }

        hourSpinner = v.findViewById<View>(R.id.hour_spinner) as NumberPicker?
        minuteSpinner = v.findViewById<View>(R.id.minute_spinner) as NumberPicker?

        hourSpinner?.minValue = 9
        // The ranges match what getTimeFromSelection can format: hours 9 to 17 and a minute index
        // of 0 or 1.
        hourSpinner?.maxValue = 17

        minuteSpinner?.minValue = 0
        minuteSpinner?.maxValue = 1

        // With the defaults selectedHour 9 and selectedMinute 0, the label reads "09:00".
        writeTime()


        slider = v.findViewById<View>(R.id.nps_rating) as SeekBar?


        arrayOfMinBG = ArrayList<View>()
        // The lists are recreated so that a second onCreateView on the same instance starts empty
        // instead of adding eleven more views to each list.
        arrayOfDots = ArrayList<ImageView>()
        arrayOfValues = ArrayList<TextView>()

        // Call order fixes each index: min_bg_0 becomes entry 0 and min_bg_10 becomes entry 10.
        addViewToBGList(v, R.id.min_bg_0)
        addViewToBGList(v, R.id.min_bg_1)
        addViewToBGList(v, R.id.min_bg_2)
        addViewToBGList(v, R.id.min_bg_3)
        addViewToBGList(v, R.id.min_bg_4)
        addViewToBGList(v, R.id.min_bg_5)
        addViewToBGList(v, R.id.min_bg_6)
        addViewToBGList(v, R.id.min_bg_7)
        addViewToBGList(v, R.id.min_bg_8)
        addViewToBGList(v, R.id.min_bg_9)
        addViewToBGList(v, R.id.min_bg_10)

        addDotsToList(v, R.id.nps_dot_0)
        addDotsToList(v, R.id.nps_dot_1)
        addDotsToList(v, R.id.nps_dot_2)
        addDotsToList(v, R.id.nps_dot_3)
        addDotsToList(v, R.id.nps_dot_4)
        addDotsToList(v, R.id.nps_dot_5)
        addDotsToList(v, R.id.nps_dot_6)
        addDotsToList(v, R.id.nps_dot_7)
        addDotsToList(v, R.id.nps_dot_8)
        addDotsToList(v, R.id.nps_dot_9)
        addDotsToList(v, R.id.nps_dot_10)

        addValuesToList(v, R.id.nps_value_0)
        addValuesToList(v, R.id.nps_value_1)
        addValuesToList(v, R.id.nps_value_2)
        addValuesToList(v, R.id.nps_value_3)
        addValuesToList(v, R.id.nps_value_4)
        addValuesToList(v, R.id.nps_value_5)
        addValuesToList(v, R.id.nps_value_6)
        addValuesToList(v, R.id.nps_value_7)
        addValuesToList(v, R.id.nps_value_8)
        addValuesToList(v, R.id.nps_value_9)
        addValuesToList(v, R.id.nps_value_10)

        // The slider starts invisible at progress 0. With sliderIsActive false and the rating
        // submit dimmed below, no score can be sent until the user touches the slider.
        slider?.alpha = 0F
        slider?.progress = 0

        slider?.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
                // Fires for both drags and code-driven progress changes, and redraws from the
                // bar's current progress.
                shiftViewsTo(seekBar.progress)
            }

            override fun onStartTrackingTouch(seekBar: SeekBar) {
                // The first touch unlocks submission. The redraw here shows the value under the
                // finger even before it moves.
                activateSlider()
                shiftViewsTo(seekBar.progress)
            }

            override fun onStopTrackingTouch(seekBar: SeekBar) {

            }
        })

        ratingView = v.findViewById(R.id.slider_layout)
        // Stays hidden until showThanks runs after an accepted contact request.
        ratingView?.visibility = View.GONE

        submit = v.findViewById(R.id.nps_submit)
        sliderIsActive = false
        submit?.alpha = 0.4f
        submit?.setOnClickListener {
            it?.fsSend((fragmentID))
            tryToSubmit()
        }

        // -1 matches no index, so every background is hidden, every dot shows the default drawable
        // and no value or label is highlighted.
        shiftViewsTo(-1)

        return v
    }

    override fun onPause() {
        super.onPause()
        // Closes the keyboard before the fragment leaves the foreground, the same way the
        // click-away area does.
        closeKBNoFocus()
    }

    private fun selectTime() {

    }


    private fun openRating() {
        log.Log("OpenRating")
        ratingView?.visibility = View.VISIBLE
    }

    private fun selectRating() {
        log.Log("selectRating")
        value?.setText((slider?.progress ?: -1).toString())
        ratingView?.visibility = View.GONE
    }

    /**
     * Makes the slider and the rating submit fully opaque and sets the flag that tryToSubmit
     * checks. The returned value is always true.
     */
    private fun activateSlider() : Boolean {
        log.Log("activateSlider")
        slider?.alpha = 1.0F
        sliderIsActive = true
        submit?.alpha = 1.0F

        return true
    }

    /**
     * Clicks before activateSlider do nothing. Otherwise the body carries the feedback_id saved by
     * showThanks and the slider progress, or -1 if there is no slider.
     */
    private fun tryToSubmit() {
        log.Log("tryToSubmit")
        if ( sliderIsActive ) {

            val jsonObject = JSONObject()

            try {
                jsonObject.put("feedback_id", ContactHelper.getInstance().npsID)
                jsonObject.put("score", slider?.progress ?: -1)
            } catch (ex: Exception) {

            }

            // Set before posting so that parseSuccess and the parseFailure overloads treat the
            // reply as the rating call. Both of those paths end in goBackToMain.
            networkCall = NetworkCalls.Send_NPS

            log.Log(jsonObject.toString())

            val nps = urlConstructor.nps
            // When urlConstructor.nps is null, nothing is posted and the screen stays open.
            if (nps != null)
                PostNetworkRequest(nps, jsonObject.toString(), MEDIA_TYPE_JSON)
        }
    }

    /**
     * Redraws the scale for one step. For progress 3: backgrounds 0–3 show, dots 0–2 take the
     * nps_dot_min drawable, dot 3 hides, and dots 4–10 keep nps_dot. Value 3 is highlighted, and
     * so is the low label.
     */
    private fun shiftViewsTo(progress: Int) {
        log.Log("shiftViewsTo")
        notLikely.setTextColor(unselectedValueColour)
        veryLikely.setTextColor(unselectedValueColour)
        var i = 0
        for (v in arrayOfMinBG) {
            if (i <= progress) v.visibility = View.VISIBLE
            else v.visibility = View.INVISIBLE


            i++
        }
        i = 0
        for (v in arrayOfDots) {
            v.visibility = View.VISIBLE
            if (i < progress) v.setImageResource(R.drawable.nps_dot_min)
            else v.setImageResource(R.drawable.nps_dot)
            if (i == progress) v.visibility = View.INVISIBLE

            i++
        }
        i = 0
        for (v in arrayOfValues) {
            if (i == progress) v.setTextColor(selectedValueColour)
            else v.setTextColor(unselectedValueColour)
            i++
        }
        // Scores 0 to 6 light the low label and scores above 8 light the high one. Scores 7 and 8,
        // and -1, light neither.
        if (progress in 0..6) notLikely.setTextColor(selectedValueColour)
        else if (progress > 8) veryLikely.setTextColor(selectedValueColour)
    }

    /**
     * Each background starts hidden. shiftViewsTo later shows those whose index is at or below the
     * progress.
     */
    fun addViewToBGList(view: View, id: Int) {
        log.Log("addViewToBGList")
        val background = view.findViewById<View>(id)
        background.visibility = View.INVISIBLE
        arrayOfMinBG.add(background)
    }

    /**
     * Resets the dot to the default drawable before appending it, so its index equals the number
     * of dots added before it.
     */
    fun addDotsToList(view: View, id: Int) {
        log.Log("addDotsToList")
        val c = view.findViewById<View>(id) as ImageView
        c.setImageResource(R.drawable.nps_dot)
        arrayOfDots.add(c)
    }

    /**
     * Appends the label so its index lines up with the matching background and dot.
     */
    fun addValuesToList(view: View, id: Int) {
        log.Log("addValuesToList")
        val t = view.findViewById<View>(id) as TextView
        arrayOfValues.add(t)
    }

    private fun openTimePicker() {
        log.Log("openTimePicker")
        closeKBNoFocus()
    }

    /**
     * Refreshes the time label from selectedHour and selectedMinute; it needs to be called after
     * either one changes.
     */
    fun writeTime() {
        log.Log("writeTime")
        mTimePickerLabel?.text = getTimeFromSelection()
    }

    /**
     * Builds HH:MM. Hour 9 is padded to "09" while 13 stays "13". A minute index of 1 gives "30"
     * and any other value gives "00", so 13 and 1 give "13:30".
     */
    fun getTimeFromSelection(): String {
        log.Log("getTimeFromSelection")
        var hour = selectedHour.toString()
        if ( hour.length == 1 ) hour = "0" + hour

        var minute: String
        if ( selectedMinute == 1) minute = "30" else minute = "00"

        return hour + ":" + minute
    }

    /**
     * Reapplies the variant on every resume. Each known contact type sets its own title and
     * question, while other types leave both unchanged.
     */
    override fun onResume() {
        super.onResume()
        log.Log("onResume")

        if (mSubmitButton != null)
            mSubmitButton!!.fsShow()

        when(contactHelper.currentContact) {
            ContactQueryTypes.Request_Callback -> {
                val title = resources.getString(R.string.request_callback)
                AddTitle(title)
                showQuestion(R.string.callback_question)
            }
            ContactQueryTypes.Report_Problem -> {
                val title = resources.getString(R.string.report_problem)
                AddTitle(title)
                showQuestion(R.string.problem_question)
            }
            ContactQueryTypes.Request_Devices -> {
                val title = resources.getString(R.string.request_devices)
                AddTitle(title)
                showQuestion(R.string.devices_question)
            }
            ContactQueryTypes.Request_Training -> {
                val title = resources.getString(R.string.request_training)
                AddTitle(title)
                showQuestion(R.string.training_question)
            }
            ContactQueryTypes.Invoice_Query -> {
                val title = resources.getString(R.string.invoice_query)
                AddTitle(title)
                showQuestion(R.string.invoice_question)
            }
            ContactQueryTypes.Suggest_Feature -> {
                val title = resources.getString(R.string.suggest_feature)
                AddTitle(title)
                showQuestion(R.string.suggestion_question)
            }
            ContactQueryTypes.Change_Vehicle -> {
                val title = resources.getString(R.string.change_vehicle)
                AddTitle(title)
                showQuestion(R.string.change_question)
            }
            ContactQueryTypes.Remove_Device -> {
                val title = resources.getString(R.string.remove_device)
                AddTitle(title)
                showQuestion(R.string.remove_question)
            }

            else -> {}
        }

        // All optional sections are hidden first so that a variant shown earlier does not stay
        // visible. The two checks below reopen only the section the current type needs.
        mTimePickerButton?.visibility = View.GONE
        mInvoiceLayout.visibility = View.GONE
        mAdditionalDevicesLayout.visibility = View.GONE

        if (contactHelper.currentContact == ContactQueryTypes.Invoice_Query)
            mInvoiceLayout.visibility = View.VISIBLE

        if (contactHelper.currentContact == ContactQueryTypes.Request_Devices)
            mAdditionalDevicesLayout.visibility = View.VISIBLE

        mDescriptionView?.edit?.setHint(R.string.text_cuf_message_1)

        // Clears every highlight on the rating scale; the slider's progress value itself is not
        // reset.
        shiftViewsTo(-1)
    }

    private fun showQuestion(question: Int) {
        // Takes a string resource id, not text.
        mQuestionText.setText(question)
    }

    /**
     * Validates the contact form and, if every field is valid, sends the contact request.
     * If there are form errors (invalid email, missing fields, etc.), the
     * errors are presented and nothing is sent.
     */


    private fun onClickSubmit() {
        log.Log("onClickSubmit")
        // Reset errors.
        mNameView?.setError(null)
        mEmailView?.setError(null)
        mDescriptionView?.setError(null)
        mPhoneView?.setError(null)
        mInvoiceView?.setError(null)


        // Store values at the time of the submit attempt.
        var name: String = mNameView?.text.toString().trim { it <= ' ' };
        // trim { it <= ' ' } removes spaces and control characters from both ends before any check
        // runs.
        var email: String = mEmailView?.text.toString().trim { it <= ' ' };
        var description: String = mDescriptionView?.text.toString().trim { it <= ' ' };
        var number: String = mPhoneView?.text.toString().trim { it <= ' ' };
        var invoice: String = mInvoiceView?.text.toString().trim { it <= ' ' };

        // cancel records any failed check. focusView ends on the last failing field in check
        // order, so an empty description takes focus over an earlier bad name.
        var cancel = false
        var focusView: View? = null

        // Check for a valid name.
        if (TextUtils.isEmpty(name)) {
            mNameView?.setError("")
            focusView = mNameView
            cancel = true
        }

        // Check for a valid email address.
        if (TextUtils.isEmpty(email)) {
            mEmailView?.setError("")
            focusView = mEmailView
            cancel = true
        }

        // Only a non-empty address reaches the regex, so an empty email fails once, through the
        // check above.
        if (TextUtils.isEmpty(email) == false && isValidEmailAddress(email) == false) {
            mEmailView?.setError("")
            focusView = mEmailView
            cancel = true
        }

        // Invoice text over 200 characters is rejected only for invoice queries; the other types
        // do not check that field.
        if ( contactHelper.currentContact == ContactQueryTypes.Invoice_Query && invoice.length > 200) {
            mInvoiceView?.setError("")
            focusView = mInvoiceView
            cancel = true
        }

        // A callback request needs a number that matches the pattern. For other types the number
        // is optional, but it must still match when given.
        if ( contactHelper.currentContact == ContactQueryTypes.Request_Callback) {
            if (TextUtils.isEmpty(number) || isValidPhoneNumber(number) == false) {
                mPhoneView?.setError("")
                focusView = mPhoneView
                cancel = true
            }
        }
        else {

            if (TextUtils.isEmpty(number) == false && isValidPhoneNumber(number) == false) {
                mPhoneView?.setError("")
                focusView = mPhoneView
                cancel = true
            }
        }

        if ( contactHelper.currentContact == ContactQueryTypes.Request_Devices) {
            val vehicleReg = mVehicleRegistration?.text.toString().trim { it <= ' ' };
            val vehicleMake = mVehicleMake?.text.toString().trim { it <= ' ' };
            val vehicleModel = mVehicleModel?.text.toString().trim { it <= ' ' };
            val vehicleCount = mNumberOfDevices?.text.toString().trim { it <= ' ' };

            // Vehicle details are added to the description before the emptiness check below. For
            // example, a devices request with an empty message and a registration of AB12 passes,
            // with the description "vehicle registration: AB12 \n".
            if ( !TextUtils.isEmpty(vehicleReg) ) description += "vehicle registration: " + vehicleReg + " " + "\n"
            if ( !TextUtils.isEmpty(vehicleMake) ) description += "vehicle make: " + vehicleMake + " " + "\n"
            if ( !TextUtils.isEmpty(vehicleModel) ) description += "vehicle model: " + vehicleModel + " " + "\n"
            if ( !TextUtils.isEmpty(vehicleCount) ) description += "number of devices: " + vehicleCount + " " + "\n"
        }

        if (TextUtils.isEmpty(description)) {
            mDescriptionView?.setError("")
            focusView = mDescriptionView
            cancel = true
        }

        // On any failure no request is sent, and the form stays enabled for correction.
        if (cancel) {
            if (focusView != null) {
                focusView.requestFocus()
            }
        } else {

            // Disables the form while the request is pending; showFormError or contactUsFailed enables it again.
            enableViews(false)

            val jsonObject = JSONObject()

            try {
                // user_id is sent as the text form of the stored int. contact_number is added only
                // when non-empty, and invoice only for invoice queries with text.
                jsonObject.put("user_id", settings.readInt(SettingsConstants.SettingsKeys.User_ID).toString())
                jsonObject.put("customer_surr_id", settings.readString(SettingsConstants.SettingsKeys.Customer_ID))
                jsonObject.put("comments", description)
                jsonObject.put("name", name)
                jsonObject.put("email_address", email)
                jsonObject.put("contact_form_type", contactHelper.formType())

                if ( number.length > 0)
                    jsonObject.put("contact_number", number)

                if (contactHelper.currentContact == ContactQueryTypes.Invoice_Query && invoice.length > 0 )
                    jsonObject.put("invoice", invoice)
            } catch (ex: Exception) {

            }

            // Tells the reply handlers that this reply belongs to the contact post.
            networkCall = NetworkCalls.Send_Contact_Request

            log.Log(jsonObject.toString())
            PostNetworkRequest(urlConstructor.contactUsNew, jsonObject.toString(), MEDIA_TYPE_JSON)
        }
    }


    /**
     * Handles both posts and uses networkCall to tell which one replied. A contact reply is parsed
     * as a ContactUsModel: success opens the rating through showThanks, and failure goes to
     * showFormError. UI work runs through runOnUiThread and is dropped when there is no activity.
     */
    override fun parseSuccess(response: String) {

        log.Log("parseSuccess")

        log.LogLongEntry(response)

        stopSpinner()

        if (networkCall == NetworkCalls.Send_Contact_Request) {

            val returnedJSON = gson.fromJson(response, ContactUsModel::class.java)

            val activity = activity

            if (returnedJSON.success) {
                if (activity != null) {
                    activity.runOnUiThread { showThanks(returnedJSON.feedback_id) }
                }
            } else {
                if (activity != null) {
                    activity.runOnUiThread { showFormError(returnedJSON) }
                }
            }
        }
        else if ( networkCall == NetworkCalls.Send_NPS) {
            // The rating reply's content is not read; any success returns to the main menu.
            goBackToMain()
        }
    }

    /**
     * An error reply to the contact post is parsed as ContactError and wrapped in a
     * ContactUsModel, so showFormError handles it the same way as an unsuccessful success reply.
     * Rating errors get only the base handling.
     */
    override fun parseSuccessfulFailure(response: String) {
        super.parseSuccessfulFailure(response)

        if (networkCall == NetworkCalls.Send_Contact_Request) {
            val returnedJSON = gson.fromJson(response, ContactError::class.java)
            if (mActivity != null) {
                mActivity!!.runOnUiThread { showFormError(ContactUsModel(returnedJSON)) }
            }
        }
    }

    /**
     * Maps server errors to fields: contact_number to phone, user_id to the name field, comments
     * to description, and invoice to the invoice field. If no errors are present, or none of these
     * four keys appear, the generic alert is shown instead. The form is re-enabled on every path.
     */
    fun showFormError(model: ContactUsModel) {
        var flag = false
        if (model.errors != null) {
            if (model.errors?.contact_number != null) {
                flag = true
                mPhoneView?.setError("")
            }
            if (model.errors?.user_id != null) {
                flag = true
                mNameView?.setError("")
            }
            if (model.errors?.comments != null) {
                flag = true
                mDescriptionView?.setError("")
            }
            if (model.errors?.invoice != null) {
                flag = true
                mInvoiceView?.setError("")
            }
            if (!flag) {
                contactUsFailed()
            }
            enableViews(true)
        } else {
            contactUsFailed()
            enableViews(true)
        }
    }

    /**
     * All three parseFailure overloads route the same way. A contact failure shows the generic
     * alert, and a rating failure still returns to the main menu.
     */
    override fun parseFailure() {
        log.Log("parseFailure")
        if ( networkCall == NetworkCalls.Send_Contact_Request )
            contactUsFailed()
        else if ( networkCall == NetworkCalls.Send_NPS)
            goBackToMain()
    }

    override fun parseFailure(response: Response) {
        log.Log("parseFailure2")
        if ( networkCall == NetworkCalls.Send_Contact_Request )
            contactUsFailed()
        else if ( networkCall == NetworkCalls.Send_NPS)
            goBackToMain()
    }

    override fun parseFailure(error: String) {
        log.Log("parseFailure3")
        if ( networkCall == NetworkCalls.Send_Contact_Request )
            contactUsFailed()
        else if ( networkCall == NetworkCalls.Send_NPS)
            goBackToMain()
    }

    /**
     * Saves the server's feedback_id for tryToSubmit and then shows the rating view. It touches
     * views, so it runs on the UI thread, as parseSuccess arranges.
     */
    private fun showThanks(feedback_id: String) {
        log.Log("showThanks")
        contactHelper.npsID = feedback_id
        openRating()
    }

    /**
     * Shows an alert with the generic error text and re-enables the form on the UI thread. Nothing
     * happens when mActivity is null.
     */
    fun contactUsFailed() {
        log.Log("contactUsFailed")
        mActivity?.let {
            it.runOnUiThread {
                val context = it.window.context
                showAlert(context, R.string.app_name, R.string.generic_error)
                enableViews(true)
            }
        }
    }

    private fun getPhoneNumber(): String? {
        log.Log("getPhoneNumber")
        return settings.readString(SettingsConstants.SettingsKeys.Customer_Services_Phone)
    }

    private fun onClickCall() {
        mExecutingCall = true
        val url = "tel:" + getPhoneNumber()
        val intent = Intent(Intent.ACTION_DIAL)
        intent.data = Uri.parse(url)
        startActivity(intent)
    }

    fun isValidEmailAddress(email: String): Boolean {
        log.Log("isValidEmailAddress")
        val pattern = Pattern.compile(PATTERN_VALID_EMAIL_ADDRESS)
        val matcher = pattern.matcher(email)
        val matchFound = matcher.matches()
        return matchFound
    }

    /**
     * The empty string matches this pattern too, which is why onClickSubmit tests for emptiness on
     * its own.
     */
    fun isValidPhoneNumber(phone: String): Boolean {
        log.Log("isValidPhoneNumber")
        val pattern = Pattern.compile(PATTERN_VALID_PHONE_NUMBER)
        val matcher = pattern.matcher(phone)
        val matchFound = matcher.matches()
        return matchFound
    }

    /**
     * Toggles name, email, description, the form submit and mCallButton. The phone, invoice and
     * vehicle fields are not changed.
     */
    private fun enableViews(enabled: Boolean) {
        log.Log("enableViews")
        mNameView?.setEnabled(enabled)
        mEmailView?.setEnabled(enabled)
        mDescriptionView?.setEnabled(enabled)
        mSubmitButton?.setEnabled(enabled)
        mCallButton?.setEnabled(enabled)
    }

    /**
     * Stops the spinner and opens the main menu on the UI thread; nothing happens when mActivity
     * is null.
     */
    private fun goBackToMain() {
        log.Log("goBackToMain")
        if (mActivity != null) {
            mActivity!!.runOnUiThread {
                stopSpinner()
                NavigateTo(Fragments.Main_Menu)
            }
        }
    }

    /**
     * Assigned in onCreateView from the layout; onResume sets their visibility without a null
     * check.
     */
    lateinit var mInvoiceLayout: LinearLayout
    lateinit var mAdditionalDevicesLayout: LinearLayout

    companion object {
        /**
         * Sets fragmentID, which both submit handlers pass to fsSend, and stores the enum's
         * ordinal under "index" in the arguments.
         */
        fun newInstance(index: Fragments): NewContactUsFragment {
            LoggingService.sharedService.Log("OCV")
            val myFragment = NewContactUsFragment()
            val args = Bundle()
            myFragment.fragmentID = (index)
            args.putInt("index", index.ordinal)
            myFragment.arguments = args
            return myFragment
        }
    }
}
