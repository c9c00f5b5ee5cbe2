/*
 * Lets the user pick the date range used by journey history, either from preset buttons or from a
 * custom start/end range. Presets call history.SetDateRange and navigate at once. The custom panel
 * keeps its dates as strings in startDateValue and endDateValue, edits them through a picker
 * dialog and applies them in SelectSpecificDate. PopCalendar must set currentlySelectedCalendar
 * before the dialog opens, because the dialog's callback (onDateSet, then CloseCalendar) reads it
 * to decide which end of the range to change.
 */
package com.ixlavio.kinesis.views.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CalendarView
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.codetroopers.betterpickers.calendardatepicker.CalendarDatePickerDialogFragment
import com.codetroopers.betterpickers.calendardatepicker.MonthAdapter
import com.ixlavio.kinesis.R
import com.ixlavio.kinesis.baseclasses.BaseFragment
import com.ixlavio.kinesis.constants.Fragments
import com.ixlavio.kinesis.constants.Journey_Sort_Type
import com.ixlavio.kinesis.extensions.fsSend
import com.ixlavio.kinesis.extensions.fsShow
import com.ixlavio.kinesis.helperclasses.JourneyHistoryHelper
import com.ixlavio.kinesis.helperclasses.TimeAndDateHelper

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.GregorianCalendar

class JourneyHistoryDatePickerFragment : BaseFragment(), CalendarDatePickerDialogFragment.OnDateSetListener {

    // region - properties
    private var startDateText: TextView? = null
    private var endDateText: TextView? = null
    private var dateChooser: LinearLayout? = null
    private var calendarLayout: LinearLayout? = null
    private var calendar: CalendarView? = null
    /**
     * 1 means the start date is being edited and 2 the end date, as set by PopCalendar;
     * CloseCalendar treats any value other than 1 as the end date.
     */
    private var currentlySelectedCalendar: Int = 0
    /**
     * Both stored strings are later parsed with outgoingDateFormat, so they must follow its
     * pattern or parse throws a ParseException.
     */
    private var startDateValue = JourneyHistoryHelper.getInstance()!!.StartDateForJourneysForDate()
    private var endDateValue = JourneyHistoryHelper.getInstance()!!.EndDateForJourneysForDate()
    private val outgoingDateFormat = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss")
    /**
     * The time part is quoted literal text, so any date formats as that day at T00:00:00; the end
     * format below likewise always writes T23:59:59, so a custom range covers whole days.
     */
    private val outgoingStartDateFormat = SimpleDateFormat("yyyy-MM-dd'T'00:00:00")
    private val outgoingEndDateFormat = SimpleDateFormat("yyyy-MM-dd'T'23:59:59")
    /**
     * Replaced in onCreateView by a pattern built from the dateformat string resource.
     */
    var displayDateFormat : SimpleDateFormat = SimpleDateFormat("dd/MM/yyyy")
    // endregion

    // region - Life cycle
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        super.onCreateView(inflater, container, savedInstanceState)

        // Inflate the view for this fragment
        val jhfView = inflater.inflate(R.layout.fragment_date_picker, container, false)

        // Sort out the button pad
        if (jhfView != null) jhfView.findViewById<LinearLayout>(R.id.today_button)?.setOnClickListener { v ->
            if (v != null) v.fsSend(fragmentID, "Today")
            // Each preset passes its own option to SelectDate: 2 for today, 1 for yesterday, 0 for
            // last week.
            SelectDate(2)
        }
        if (jhfView != null) jhfView.findViewById<LinearLayout>(R.id.yesterday_button)?.setOnClickListener { v ->
            if (v != null) v.fsSend(fragmentID, "Yesterday")
            SelectDate(1)
        }
        if (jhfView != null) jhfView.findViewById<LinearLayout>(R.id.seven_day_button)?.setOnClickListener { v ->
            if (v != null) v.fsSend(fragmentID, "Last week")
            SelectDate(0)
        }
        if (jhfView != null) jhfView.findViewById<TextView>(R.id.custom_date_range)?.setOnClickListener { v ->
            if (v != null) v.fsSend(fragmentID)
            PopDatePicker()
        }
        if (jhfView != null) jhfView.findViewById<TextView>(com.ixlavio.fueltrace.R.id.specific_date_select)?.setOnClickListener { v ->
            if (v != null) v.fsSend(fragmentID)
            SelectSpecificDate()
        }
        if (jhfView != null) jhfView.findViewById<ImageView>(R.id.specific_range_close)?.setOnClickListener { v ->
            if (v != null) v.fsSend(fragmentID)
            HideDatePicker()
        }
        // Tapping the panel's own view also hides it, like the close icon, but without the fsSend
        // call.
        if (jhfView != null) jhfView.findViewById<LinearLayout>(R.id.specific_range_view)?.setOnClickListener { v -> HideDatePicker() }

        // Date formate
        val dateStringFormatter = mActivity?.resources?.getString(R.string.dateformat)
        // Appends a year to the resource pattern; for example, a resource of "dd/MM" gives
        // "dd/MM/yyyy".
        val yearStringFormatter = "$dateStringFormatter/yyyy"
        displayDateFormat = SimpleDateFormat(yearStringFormatter)

        this.startDateText = if (jhfView == null) null else jhfView.findViewById<View>(com.ixlavio.fueltrace.R.id.specific_start_date) as TextView?
        this.endDateText = if (jhfView == null) null else jhfView.findViewById<View>(com.ixlavio.fueltrace.R.id.specific_end_date) as TextView?

        // Find out the fields and set them up
        val button_1 = jhfView.findViewById<View>(R.id.button_1_text) as TextView
        button_1.fsShow()
        val button_2 = jhfView.findViewById<View>(R.id.button_2_text) as TextView
        button_2.fsShow()
        val button_3 = jhfView.findViewById<View>(R.id.button_3_text) as TextView
        button_3.fsShow()

        // Date fields and set them up
        val specific_start_date = jhfView.findViewById<View>(R.id.specific_start_date) as TextView
        specific_start_date.fsShow()
        val specific_end_date = jhfView.findViewById<View>(R.id.specific_end_date) as TextView
        specific_end_date.fsShow()
        val start_date = jhfView.findViewById<View>(R.id.start_date) as TextView
        start_date.fsShow()
        val end_date = jhfView.findViewById<View>(R.id.end_date) as TextView
        end_date.fsShow()

        // Specific sort title and set them up
        val specific_date_range_text = jhfView.findViewById<View>(R.id.specific_date_range_text) as TextView
        specific_date_range_text.fsShow()
        val specific_date_select = jhfView.findViewById<View>(R.id.specific_date_select) as TextView
        specific_date_select.fsShow()

        // The start label opens the picker in mode 1 and the end label in mode 2.
        if (this.startDateText != null) this.startDateText!!.setOnClickListener { PopCalendar(1) }
        if (this.endDateText != null) this.endDateText!!.setOnClickListener { PopCalendar(2) }
        this.dateChooser = if (jhfView == null) null else jhfView.findViewById<View>(R.id.specific_range_view) as LinearLayout?
        this.calendarLayout = if (jhfView == null) null else jhfView.findViewById<View>(R.id.calendar_layout) as LinearLayout?
        this.calendar = if (jhfView == null) null else jhfView.findViewById<View>(R.id.calendarView) as CalendarView?
        if (this.dateChooser != null) this.dateChooser!!.visibility = View.GONE
        if (this.calendarLayout != null) calendarLayout!!.visibility = View.GONE
        return jhfView
    }
    // endregion

    private fun setSelectedDates() {
        // Converts the stored strings back to Date objects so they can be shown in the display
        // pattern.
        val startDate = outgoingDateFormat.parse(startDateValue)
        val endDate = outgoingDateFormat.parse(endDateValue)

        log.Log("Start: " + startDateValue + " ... End: " + endDateValue)

        if (startDateText != null) startDateText!!.text = displayDateFormat.format(startDate)
        if (endDateText != null) endDateText!!.text = displayDateFormat.format(endDate)
    }

    private fun HideDatePicker() {
        if (this.dateChooser != null) this.dateChooser!!.visibility = View.GONE
    }
    private fun SelectSpecificDate() {
        // Copies the custom range into history in the form returned by
        // convertDatePickerToJourneyDate, then navigates by the same rule as SelectDate.
        history.startDate = TimeAndDateHelper.getInstance()!!.convertDatePickerToJourneyDate(startDateValue)
        history.endDate = TimeAndDateHelper.getInstance()!!.convertDatePickerToJourneyDate(endDateValue)

        // Journeys opened from the live map go straight to the driver's history; every other sort
        // type goes to the driver picker first.
        when(history.sortType) {
            Journey_Sort_Type.From_Live_Map -> NavigateTo(Fragments.Driver_Journey_History)
            else -> {
                NavigateTo(Fragments.Journey_History_Driver_Picker)
            }
        }
    }

    private fun CancelCalendar() {
        if (this.calendarLayout != null) this.calendarLayout!!.visibility = View.GONE
    }

    /**
     * A date is stored only when the inline CalendarView was found; the calendar layout is hidden
     * either way.
     */
    private fun CloseCalendar(year: Int, monthOfYear: Int, dayOfMonth: Int) {
        if (this.calendar != null){
            // The month is passed to GregorianCalendar unchanged, so it is read as zero-based.
            val returnedDate = GregorianCalendar(year, monthOfYear, dayOfMonth).time
            log.Log(returnedDate.toString())
            // A new start keeps the range valid. If the end is now before the start, the end moves
            // to the same day at 23:59:59. If the end is more than 31 days after the start, it is
            // clamped to start plus 31 days. For example, with an end 40 days after the new start,
            // the end becomes day 31 at 23:59:59.
            if (currentlySelectedCalendar == 1) {
                startDateValue = outgoingStartDateFormat.format(returnedDate)
                val enddate = outgoingDateFormat.parse(endDateValue)
                // Holds the chosen day plus 31 days.
                val plus32 = getThisDatePlus31(Date(returnedDate.time))
                if (enddate.time < returnedDate.time)
                    endDateValue = outgoingEndDateFormat.format(returnedDate)
                else if (plus32.compareTo(enddate) < 0)
                    endDateValue = outgoingEndDateFormat.format(plus32)
            } else {
                // A new end date is not checked against the start here; the end dialog's date
                // range limits what can be picked.
                endDateValue = outgoingEndDateFormat.format(returnedDate)
            }
            setSelectedDates()
        }
        if (this.calendarLayout != null) this.calendarLayout!!.visibility = View.GONE
    }

    /**
     * Called by the picker dialog; which date it changes depends on the currentlySelectedCalendar
     * set when the dialog was opened.
     */
    override fun onDateSet(dialog: CalendarDatePickerDialogFragment?, year: Int, monthOfYear: Int, dayOfMonth: Int) {
        CloseCalendar(year, monthOfYear, dayOfMonth)
    }

    /**
     * Works on a fresh Calendar, so the given Date is not changed. Calendar.add rolls over month
     * and year ends, so 31 calendar days are added whatever the month length.
     */
    fun getThisDatePlus31(theDate: Date): Date {
        val calendar = Calendar.getInstance()
        calendar.time = theDate
        calendar.add(Calendar.DATE, 31)
        return Date(calendar.timeInMillis)
    }

    private fun PopCalendar(calendarToOpen: Int) {
        currentlySelectedCalendar = calendarToOpen
        val maxDate = Date()
        val calendar = Calendar.getInstance()
        val startDate = outgoingDateFormat.parse(startDateValue)
        val endDate = outgoingDateFormat.parse(endDateValue)
        val today = MonthAdapter.CalendarDay()
        val disableMin = MonthAdapter.CalendarDay(startDate.time)
        // The end can be at most 31 days after the start and never later than the current time.
        // For example, with a start 10 days ago, start plus 31 lies in the future, so the limit
        // becomes now.
        var disableMax = MonthAdapter.CalendarDay(getThisDatePlus31(startDate).time)
        if (disableMax.dateInMillis > Date().time)
            disableMax = MonthAdapter.CalendarDay(java.util.Date().getTime())

        when (calendarToOpen) {
            1 -> {
                val start = outgoingDateFormat.parse(startDateValue)
                // Keeps the inline CalendarView on the same date as the dialog's preselection.
                if (this.calendar != null) this.calendar!!.date = startDate.time
                calendar.time = startDate
                val cdp = CalendarDatePickerDialogFragment()
                        .setOnDateSetListener(this)
                        .setFirstDayOfWeek(Calendar.SUNDAY)
                        .setPreselectedDate(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH))
                        .setDoneText(mActivity?.getString(R.string.done))
                        .setDateRange(null, today)
                        .setCancelText(mActivity?.getString(R.string.cancel))
                        .setHeaderText(mActivity?.getString(R.string.start_date))
                        .setThemeCustom(R.style.MyCustomBetterPickersDialogs)
                // Both dialogs use the same fragment tag and report back to this fragment through
                // setOnDateSetListener.
                cdp.show(mActivity!!.supportFragmentManager, "A")
            }
            2 -> {
                val end = outgoingDateFormat.parse(endDateValue)
                if (this.calendar != null) this.calendar!!.date = endDate.time
                calendar.time = endDate
                val cdp = CalendarDatePickerDialogFragment()
                        .setOnDateSetListener(this)
                        .setFirstDayOfWeek(Calendar.SUNDAY)
                        .setPreselectedDate(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH))
                        .setDoneText(mActivity?.getString(R.string.done))
                        .setCancelText(mActivity?.getString(R.string.cancel))
                        .setHeaderText(mActivity?.getString(R.string.end_date))
                        .setDateRange(disableMin, disableMax)
                        .setThemeCustom(R.style.MyCustomBetterPickersDialogs)
                cdp.show(mActivity!!.supportFragmentManager, "A")
            }
        }
    }

    private fun PopDatePicker() {
        if (this.dateChooser != null) this.dateChooser!!.visibility = View.VISIBLE
    }

    /**
     * Blanks the custom dates after SetDateRange has run, so whatever startDate and endDate held
     * afterwards, including values from an earlier SelectSpecificDate, ends up empty.
     */
    private fun SelectDate(timeOption: Int) {
        history.SetDateRange(timeOption)
        history.endDate = ""
        history.startDate = ""

        when(history.sortType) {
            Journey_Sort_Type.From_Live_Map -> NavigateTo(Fragments.Driver_Journey_History)
            else -> {
                NavigateTo(Fragments.Journey_History_Driver_Picker)
            }
        }
    }
    /**
     * Each time the fragment comes back, both panels are hidden again and the labels are redrawn
     * from the stored strings, so dates picked before leaving are still shown.
     */
    override fun onResume() {
        super.onResume()
        if (this.dateChooser != null) this.dateChooser!!.visibility = View.GONE
        if (this.calendarLayout != null) this.calendarLayout!!.visibility = View.GONE
        setSelectedDates()
    }

    companion object {
        // region - constructor
        /**
         * Returns a new instance of this fragment for the given fragment index.
         */
        fun newInstance(index: Fragments): JourneyHistoryDatePickerFragment {
            val fragment = JourneyHistoryDatePickerFragment()
            fragment.fragmentID = index
            val args = Bundle()
            // Stores the enum's ordinal, so reordering the Fragments entries changes the index
            // saved here.
            args.putInt("index", index.ordinal)
            fragment.arguments = args
            return fragment
        }
        // endregion
    }
}
