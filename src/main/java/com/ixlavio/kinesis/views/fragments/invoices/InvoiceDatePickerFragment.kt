/*
 * Lets the user pick a start and end date for an invoice search, shows them, and posts a
 * date-range search. The range is kept as two dd-MM-yyyy strings seeded from InvoiceHelper.
 * Tapping a date field opens a picker dialog whose onDateSet callback goes through CloseCalendar,
 * which updates and clamps the strings, then setSelectedDates redraws them in the display pattern.
 * currentlySelectedCalendar, set by PopCalendar and read by CloseCalendar, records which field the
 * open dialog edits. Tapping the search text writes the range back to InvoiceHelper and posts a
 * request, and the base class answers through parseSuccess or parseFailure.
 */
package com.ixlavio.kinesis.views.fragments.invoices

import android.app.AlertDialog
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CalendarView
import android.widget.LinearLayout
import android.widget.TextView
import com.codetroopers.betterpickers.calendardatepicker.CalendarDatePickerDialogFragment
import com.codetroopers.betterpickers.calendardatepicker.MonthAdapter
import com.ixlavio.kinesis.R
import com.ixlavio.kinesis.baseclasses.BaseFragment
import com.ixlavio.kinesis.constants.Fragments
import com.ixlavio.kinesis.constants.NetworkCalls
import com.ixlavio.kinesis.constants.SettingsConstants
import com.ixlavio.kinesis.extensions.fsSend
import com.ixlavio.kinesis.extensions.fsShow
import com.ixlavio.kinesis.helperclasses.InvoiceHelper
import com.ixlavio.kinesis.helperclasses.SettingHelper
import com.ixlavio.kinesis.helpermethods.getPostJSONString
import com.ixlavio.kinesis.helpermethods.showAlert
import com.ixlavio.kinesis.models.invoicemodels.BaseInvoiceList
import java.io.UnsupportedEncodingException
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.GregorianCalendar

class InvoiceDatePickerFragment : BaseFragment(),
    CalendarDatePickerDialogFragment.OnDateSetListener {

    private var startDateText: TextView? = null
    private var endDateText: TextView? = null
    private var dateChooser: LinearLayout? = null
    private var calendarLayout: LinearLayout? = null
    private var calendar: CalendarView? = null
    /**
     * Held as dd-MM-yyyy text, the pattern of outgoingDateFormat, which every parse of
     * startDateValue and endDateValue here relies on.
     */
    private var startDateValue: String = InvoiceHelper.instance.startDate
    private var endDateValue: String = InvoiceHelper.instance.endDate
    /**
     * 1 means the start field, 2 the end field; stays 0 until PopCalendar first runs.
     */
    private var currentlySelectedCalendar: Int = 0
    private val outgoingDateFormat = SimpleDateFormat("dd-MM-yyyy")
    private val outgoingEndDateFormat = SimpleDateFormat("yyyy-MM-dd'T'23:59:59")
    /**
     * Replaced in onCreateView by a pattern built from a string resource.
     */
    private var displayDateFormat = SimpleDateFormat("dd/MM/yyyy")


    companion object {
        // Stores the Fragments value both on fragmentID and, as its ordinal, under "index" in the
        // arguments.
        fun newInstance(index: Fragments): InvoiceDatePickerFragment {
            val fragContent = InvoiceDatePickerFragment()
            val args = Bundle()
            fragContent.fragmentID = index
            args.putInt("index", index.ordinal)
            fragContent.arguments = args
            return fragContent
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        super.onCreateView(inflater, container, savedInstanceState)
        val v = inflater.inflate(R.layout.fragment_invoice_date_range, container, false)

        var specificDateSelect = v.findViewById<TextView>(R.id.specific_date_select)

        if (specificDateSelect != null) {
            specificDateSelect.setOnClickListener {
                SelectSpecificDate()
            }
        }

        val dateFormat = mActivity?.resources?.getString(R.string.dateformat)
        // The resource supplies the day and month part and the year is appended, so "dd/MM"
        // becomes "dd/MM/yyyy".
        displayDateFormat = SimpleDateFormat("$dateFormat/yyyy")
        startDateText = v.findViewById<TextView>(R.id.specific_start_date)
        endDateText = v.findViewById<TextView>(R.id.specific_end_date)

        if (startDateText != null) {
            startDateText?.setOnClickListener {
                it.fsSend(fragmentID, "Start Date")
                // The argument picks the field: 1 edits the start date, 2 the end date.
                PopCalendar(1)
            }
        }
        if (endDateText != null) {
            endDateText?.setOnClickListener {
                it.fsSend(fragmentID, "End Date")
                PopCalendar(2)
            }
        }

        dateChooser = v.findViewById<LinearLayout>(R.id.specific_range_view)
        calendarLayout = v.findViewById<LinearLayout>(R.id.calendar_layout)
        calendar = v.findViewById<CalendarView>(R.id.calendarView)

        val tv = v.findViewById<TextView>(R.id.title_1)
        tv.fsShow()

        val tvb = v.findViewById<TextView>(R.id.title_2)
        tvb.fsShow()

        val tvc = v.findViewById<TextView>(R.id.specific_date_select)
        tvc.fsShow()

        startDateText?.let { it.fsShow() }
        endDateText?.let { it.fsShow() }

        return v
    }

    private fun SelectDate(dateRange: Int) {

    }

    private fun setSelectedDates() {
        // Both strings are parsed back into Date values so they can be re-rendered in the display
        // pattern; SimpleDateFormat.parse throws ParseException on text it cannot read.
        val theStartDate = outgoingDateFormat.parse(startDateValue)
        val theEndDate = outgoingDateFormat.parse(endDateValue)

        log.Log("Start: $startDateValue ... End: $endDateValue")
        startDateText?.setText(displayDateFormat.format(theStartDate))
        endDateText?.setText(displayDateFormat.format(theEndDate))
    }

    private fun HideDatePicker() {
        dateChooser?.visibility = View.GONE
    }

    private fun SelectSpecificDate() {
        // Copies the range to the shared InvoiceHelper before posting, then sends a date_range
        // search with the customer id read from settings.
        InvoiceHelper.instance.startDate = startDateValue
        InvoiceHelper.instance.endDate = endDateValue
        startSpinner()
        // params is a shared map, cleared so keys from an earlier request do not end up in this
        // body.
        params.clear()
        params["customer"] =
            SettingHelper.instance.readString(SettingsConstants.SettingsKeys.Customer_ID)
        params["search_type"] = "date_range"
        params["start_date"] = startDateValue
        params["end_date"] = endDateValue

        try {
            val JSONBody = getPostJSONString(params)
            // Set before posting so parseSuccess can tell which request a reply belongs to.
            networkCall = NetworkCalls.Search_Invoices
            PostNetworkRequest(
                urlConstructor.FindInvoiceBy(),
                MEDIA_TYPE_JSON, JSONBody
            )
        } catch (error: UnsupportedEncodingException) {
            error.printStackTrace()
        }
    }

    private fun CancelCalendar() {
        calendarLayout?.visibility = View.GONE
    }

    /**
     * A new start date keeps the end date no earlier than the start and no more than 31 days after
     * it; a new end date is taken as is, since PopCalendar already limits its range.
     */
    private fun CloseCalendar(year: Int, monthOfYear: Int, dayOfMonth: Int) {
        // monthOfYear goes straight in as GregorianCalendar's zero-based month, the same
        // convention PopCalendar uses when it preselects with Calendar.MONTH.
        val cal = GregorianCalendar(year, monthOfYear, dayOfMonth)
        val theDate = cal.time
        log.Log(theDate.toString())
        if (currentlySelectedCalendar == 1) {
            startDateValue = outgoingDateFormat.format(theDate)
            val theEndDate = outgoingDateFormat.parse(endDateValue)
            val newEndDate = getThisDatePlus31(Date(theDate.time))
            // Order matters: an end before the new start is moved onto the start first. Otherwise,
            // with the start on day 1 and the end on day 45, the end is pulled back to day 32.
            if (theEndDate.time < theDate.time) {
                endDateValue = outgoingDateFormat.format(theDate)
            } else if (newEndDate.compareTo(theEndDate) < 0) {
                endDateValue = outgoingDateFormat.format(newEndDate)
            }
        } else {
            endDateValue = outgoingDateFormat.format(theDate)
        }

        setSelectedDates()
        calendarLayout?.visibility = View.GONE
    }

    override fun onDateSet(
        dialog: CalendarDatePickerDialogFragment?,
        year: Int,
        monthOfYear: Int,
        dayOfMonth: Int
    ) {
        CloseCalendar(year, monthOfYear, dayOfMonth)
    }

    /**
     * Adds 31 calendar days in the default time zone, so 01-03 becomes 01-04.
     */
    fun getThisDatePlus31(theDate: Date): Date {
        val c = Calendar.getInstance()
        c.time = theDate
        c.add(Calendar.DATE, 31)
        return Date(c.timeInMillis)
    }

    private fun PopCalendar(xCalendar: Int) {
        // Remembered for CloseCalendar, which is reached only through onDateSet after the dialog
        // closes.
        currentlySelectedCalendar = xCalendar
        val today = Date()
        var cal = Calendar.getInstance()

        val theStartDate = outgoingDateFormat.parse(startDateValue)
        val theEndDate = outgoingDateFormat.parse(endDateValue)

        // A CalendarDay built with no argument, used as the start dialog's upper bound.
        val today_day = MonthAdapter.CalendarDay()
        val theStartDayDay = MonthAdapter.CalendarDay(theStartDate.time)
        val theMaxEndDate = getThisDatePlus31(theStartDate).time
        var theMaxEndDay = MonthAdapter.CalendarDay(theMaxEndDate)
        // Caps the end dialog at the current time, so a start only 10 days ago allows an end no
        // later than today instead of 21 days ahead.
        if (theMaxEndDay.getDateInMillis() > Date().time) {
            theMaxEndDay = MonthAdapter.CalendarDay(Date().time)
        }

        val firstDayOfWeek = 1

        if (xCalendar == 1) {
            val theDateStart = outgoingDateFormat.parse(startDateValue)
            // Both the inline CalendarView and the dialog's preselected day are set to the stored
            // start date.
            calendar?.setDate(theStartDate.time)
            cal.time = theStartDate
            val pickerStart = CalendarDatePickerDialogFragment().setOnDateSetListener(this)
                .setFirstDayOfWeek(firstDayOfWeek)
                .setPreselectedDate(
                    cal.get(Calendar.YEAR),
                    cal.get(Calendar.MONTH),
                    cal.get(Calendar.DAY_OF_MONTH)
                )
                .setDoneText(mActivity?.getString(R.string.done))
                .setDateRange(null, today_day)
                .setCancelText(mActivity?.getString(R.string.cancel))
                .setHeaderText(mActivity?.getString(R.string.start_date))
                .setThemeCustom(R.style.MyCustomBetterPickersDialogs)
            pickerStart.show(mActivity!!.supportFragmentManager, "A")
        } else if (xCalendar == 2) {
            val theDateEnd = outgoingDateFormat.parse(endDateValue)
            calendar?.setDate(theEndDate.time)
            cal.time = theEndDate
            val pickerEnd = CalendarDatePickerDialogFragment().setOnDateSetListener(this)
                .setFirstDayOfWeek(firstDayOfWeek)
                .setPreselectedDate(
                    cal.get(Calendar.YEAR),
                    cal.get(Calendar.MONTH),
                    cal.get(Calendar.DAY_OF_MONTH)
                )
                .setDoneText(mActivity?.getString(R.string.done))
                .setCancelText(mActivity?.getString(R.string.cancel))
                .setHeaderText(mActivity?.getString(R.string.end_date))
                .setDateRange(theStartDayDay, theMaxEndDay)
                .setThemeCustom(R.style.MyCustomBetterPickersDialogs)
            pickerEnd.show(mActivity!!.supportFragmentManager, "A")
        }
    }

    private fun PopDatePicker() {
        dateChooser?.visibility = View.VISIBLE
    }

    /**
     * Each return to the screen shows the range chooser, hides the inline calendar and redraws
     * both date texts from the stored strings.
     */
    override fun onResume() {
        super.onResume()
        dateChooser?.visibility = View.VISIBLE
        calendarLayout?.visibility = View.GONE
        setSelectedDates()
    }

    // ////////////////////////////////////////////////////////////////////////////
    //
    //             Kinesis Base Service
    //
    // ////////////////////////////////////////////////////////////////////////////

    // A 400 reply (nothing found, or a field missing) gets the same message as a failure.
    override fun parseSuccessfulFailure(response: String) = parseFailure(response)

    /**
     * An error text of exactly "Server Error" shows the generic message, and its OK button
     * navigates to the login screen; any other error, including 400 replies routed here, reports
     * that no invoices match.
     */
    override fun parseFailure(error: String) {
        stopSpinner()
        mActivity?.let {
            // Dialogs are built inside runOnUiThread, so this works from whatever thread delivers
            // the reply.
            it.runOnUiThread {
                if (error == "Server Error") {
                    AlertDialog.Builder(it.window.context)
                        .setTitle(R.string.app_name)
                        .setMessage(R.string.generic_error)
                        .setPositiveButton(
                            it.window.context.getString(R.string.ok)
                        ) { _, _ -> NavigateTo(Fragments.Login_Fragment) }.show()
                } else {
                    showAlert(it.window.context, R.string.app_name, R.string.nomatchinginvoices)
                }
            }
        }
    }

    /**
     * Logs the full reply; only Search_Invoices is handled, by parsing it with Gson into a
     * BaseInvoiceList on InvoiceHelper and then navigating on the UI thread.
     */
    override fun parseSuccess(response: String) {
        log.LogLongEntry(response)
        stopSpinner()
        when (networkCall) {
            NetworkCalls.Search_Invoices -> {
                InvoiceHelper.instance.theInvoiceListItem = gson.fromJson(response, BaseInvoiceList::class.java)
                mActivity?.runOnUiThread {
                    NavigateTo(Fragments.Invoice_View_Latest_Invoices)
                }
            }
            else -> {
            }
        }
    }

}
