/*
 * Lets the user choose the date range for a speeding report, either as a preset (today, yesterday
 * or seven days) or as a custom start and end. Custom dates are held as strings in startDateValue
 * and endDateValue, in outgoingDateFormat's pattern, and are handed to performance only when the
 * user confirms. Tapping a date field opens a dialog through PopCalendar, which records in
 * currentlySelectedCalendar which date is being edited. The dialog's onDateSet callback then
 * reaches CloseCalendar, which reads that field, so PopCalendar must always run before the
 * callback. CloseCalendar keeps the end date no earlier than the start and at most 31 days after
 * it, and setSelectedDates refreshes the two labels.
 */
package com.ixlavio.kinesis.views.fragments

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
import com.ixlavio.kinesis.extensions.fsShow
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.GregorianCalendar

class SpeedDatePickerFragment : BaseFragment(), CalendarDatePickerDialogFragment.OnDateSetListener {
    private var calendar: CalendarView? = null
    private var calendarLayout: LinearLayout? = null
    private var dateChooser: LinearLayout? = null
    private var currentlySelectedCalendar = 0
    private var startDateText: TextView? = null
    private var endDateText: TextView? = null
    /**
     * Formats the stored start and end strings and parses both of them back, so both strings must
     * match this pattern or parse throws.
     */
    private val outgoingDateFormat = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss")
    /**
     * The time is quoted literal text, so any date formats as the last second of its day;
     * outgoingDateFormat can still parse the result.
     */
    private val outgoingEndDateFormat = SimpleDateFormat("yyyy-MM-dd'T'23:59:59")
    private var displayDateFormat = SimpleDateFormat("dd/MM/yyyy")
    private var startDateValue = performance.StartDateForJourneysForDate()
    private var endDateValue = performance.EndDateForJourneysForDate()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        super.onCreateView(inflater, container, savedInstanceState)
        val v = inflater.inflate(R.layout.fragment_date_picker, container, false)
        //DATE SELECTORS
        v?.findViewById<View>(R.id.today_button)?.setOnClickListener { SelectDate(2) }
        v?.findViewById<View>(R.id.yesterday_button)?.setOnClickListener { SelectDate(1) }
        v?.findViewById<View>(R.id.seven_day_button)?.setOnClickListener { SelectDate(0) }
        v?.findViewById<View>(R.id.custom_date_range)?.setOnClickListener{PopDatePicker()}
        v?.findViewById<View>(R.id.specific_date_select)?.setOnClickListener {SelectSpecificDate()}
        v?.findViewById<View>(R.id.specific_range_close)?.setOnClickListener{HideDatePicker()}
        v?.findViewById<LinearLayout>(R.id.specific_range_view)?.setOnClickListener{HideDatePicker()}
        //ENSURE THE DATE FORMAT IS CORRECT e.g. US use MM/DD UK users use DD/MM
        val dateFormat = mActivity?.resources?.getString(R.string.dateformat)+"/yyyy"
        displayDateFormat = SimpleDateFormat(dateFormat)
        startDateText = v?.findViewById<TextView>(R.id.specific_start_date)
        endDateText = v?.findViewById<TextView>(R.id.specific_end_date)
        v.findViewById<View>(R.id.button_1_text).fsShow(); v.findViewById<View>(R.id.button_2_text).fsShow(); v.findViewById<View>(R.id.button_3_text).fsShow(); v.findViewById<TextView>(R.id.specific_start_date).fsShow();
        v.findViewById<TextView>(R.id.specific_end_date).fsShow(); v.findViewById<View>(R.id.start_date).fsShow(); v.findViewById<View>(R.id.end_date).fsShow(); v.findViewById<View>(R.id.specific_date_range_text).fsShow();
        v.findViewById<View>(R.id.specific_date_select).fsShow()
        startDateText?.setOnClickListener{
            PopCalendar(1)
        }
        endDateText?.setOnClickListener{
            PopCalendar(2)
        }
        dateChooser = v?.findViewById<LinearLayout>(R.id.specific_range_view)
        calendarLayout = v?.findViewById<LinearLayout>(R.id.calendar_layout)
        calendar = v?.findViewById<CalendarView>(R.id.calendarView)
        // Both panels start hidden; PopDatePicker shows the range panel, and onResume hides both
        // again.
        dateChooser?.visibility = View.GONE
        calendarLayout?.visibility = View.GONE
        return v
    }

    /**
     * Clears any custom start and end on performance, so only the preset code carries the choice
     * forward.
     */
    private fun SelectDate(dateRange: Int) {
        performance.SetDateRange(dateRange)
        performance.endDate = ""
        performance.startDate = ""
        NavigateTo(Fragments.Speeding_Select_Driver)
    }
    /**
     * Turns the stored strings into labels in the display pattern, which the locale's dateformat
     * resource chose in onCreateView.
     */
    private fun setSelectedDates(){
        val startDate = outgoingDateFormat.parse(startDateValue)
        val endDate = outgoingDateFormat.parse(endDateValue)
        log.Log("Start: $startDateValue ... End: $endDateValue")
        startDateText?.text = (displayDateFormat.format(startDate))
        endDateText?.text = (displayDateFormat.format(endDate))
    }
    private fun HideDatePicker() {
        dateChooser?.visibility = View.GONE
    }
    /**
     * Custom dates reach performance only here, so picking dates without tapping this button
     * leaves performance unchanged.
     */
    private fun SelectSpecificDate(){
        performance.startDate = startDateValue
        performance.endDate = endDateValue
        NavigateTo(Fragments.Speeding_Select_Driver)
    }
    private fun CancelCalendar() {
        calendarLayout?.visibility = View.GONE
    }
    /**
     * monthOfYear goes unchanged into GregorianCalendar, which counts months from zero; the result
     * is midnight local time on the chosen day.
     */
    private fun CloseCalendar(year: Int, monthOfYear: Int, dayOfMonth: Int) {
        // The stored values are updated only when the inline CalendarView was found, but the panel
        // is hidden either way.
        if (calendar != null) {
            val dateTemp = GregorianCalendar(year, monthOfYear, dayOfMonth).time
            log.Log(dateTemp.toString())
            if (currentlySelectedCalendar == 1) {
                //Start date
                startDateValue = outgoingDateFormat.format(dateTemp)
                val currentEndDateTime = outgoingDateFormat.parse(endDateValue)
                val newEndDate = getThisDatePlus31(Date(dateTemp.time))
                // If the new start falls after the current end, the end moves to the start's own
                // day at 23:59:59.
                if (currentEndDateTime.time < dateTemp.time) {
                    endDateValue = outgoingEndDateFormat.format(dateTemp)
                } else {
                    // Keep the range within 31 days of the start date
                    if (newEndDate.compareTo(currentEndDateTime) < 0) {
                        endDateValue = outgoingEndDateFormat.format(newEndDate)
                    }
                }
            } else {
                //Selected end date
                endDateValue = outgoingEndDateFormat.format(dateTemp)
            }
            setSelectedDates()
        }
        calendarLayout?.visibility = View.GONE
    }

    override fun onDateSet(dialog: CalendarDatePickerDialogFragment?, year: Int, monthOfYear: Int, dayOfMonth: Int) {
        CloseCalendar(year, monthOfYear, dayOfMonth)
    }

    /**
     * Calendar.add rolls over month and year boundaries and keeps the time of day; for example, 31
     * days after the 15th of a 30-day month is the 16th of the next month.
     */
    fun getThisDatePlus31(theDate: Date): Date {
        val cal = Calendar.getInstance()
        cal.time = theDate
        cal.add(Calendar.DATE, 31)
        return Date(cal.timeInMillis)
    }


    /**
     * calendarIndex 1 edits the start and 2 edits the end; any other value only stores the index
     * and opens no dialog.
     */
    private fun PopCalendar(calendarIndex: Int){
        currentlySelectedCalendar = calendarIndex
        var selectedDate = Date()
        val dateTime = Calendar.getInstance()
        val startDate = outgoingDateFormat.parse(startDateValue)
        val endDate = outgoingDateFormat.parse(endDateValue)
        // The start dialog gets no lower bound (null) and this no-argument CalendarDay as its
        // upper bound.
        val maxStartDate = MonthAdapter.CalendarDay()
        val minEndDate = MonthAdapter.CalendarDay(startDate.time)
        // The end may be picked from the start up to 31 days after it, capped at the current time.
        // Example: a start 5 days ago would allow 26 days into the future, so the cap wins; a
        // start 40 days ago keeps its limit of 9 days ago.
        var maxEndDate = getThisDatePlus31(startDate).time.let { MonthAdapter.CalendarDay(it) }
        if (maxEndDate.dateInMillis > Date().time) {
            maxEndDate = MonthAdapter.CalendarDay(Date().time)
        }
        if (calendarIndex == 1) {
            selectedDate = outgoingDateFormat.parse(startDateValue)
            calendar?.date = selectedDate.time
            dateTime.time = startDate
            val cdp = CalendarDatePickerDialogFragment()
                    .setOnDateSetListener(this)
                    .setFirstDayOfWeek(Calendar.SUNDAY)
                    .setPreselectedDate(dateTime.get(Calendar.YEAR), dateTime.get(Calendar.MONTH),
                            dateTime.get(Calendar.DAY_OF_MONTH))
                    .setDoneText(mActivity?.getString(R.string.done))
                    .setDateRange(null,maxStartDate)
                    .setCancelText(mActivity?.getString(R.string.cancel))
                    .setHeaderText(mActivity?.getString(R.string.start_date))
                    .setThemeCustom(R.style.MyCustomBetterPickersDialogs);
            // mActivity must be attached here, or the non-null assertion throws.
            cdp.show(mActivity!!.supportFragmentManager, "A");
        }else if (calendarIndex == 2){
            // End date based on passed in date
            selectedDate = outgoingDateFormat.parse(endDateValue)
            calendar?.date = selectedDate.time
            dateTime.time = endDate
            val cdp = CalendarDatePickerDialogFragment()
                    .setOnDateSetListener(this)
                    .setFirstDayOfWeek(Calendar.SUNDAY)
                    .setPreselectedDate(dateTime.get(Calendar.YEAR), dateTime.get(Calendar.MONTH),
                            dateTime.get(Calendar.DAY_OF_MONTH))
                    .setDateRange(minEndDate, maxEndDate)
                    .setDoneText(mActivity?.getString(R.string.done))
                    .setCancelText(mActivity?.getString(R.string.cancel))
                    .setHeaderText(mActivity?.getString(R.string.end_date))
                    .setThemeCustom(R.style.MyCustomBetterPickersDialogs);
            cdp.show(mActivity!!.supportFragmentManager, "A");
        }
    }
    private fun PopDatePicker(){
        dateChooser?.visibility = View.VISIBLE
    }
    override fun onResume() {
        super.onResume()
        dateChooser?.visibility = View.GONE
        calendarLayout?.visibility = View.GONE
    // Refreshes the labels on every resume so they match the stored strings.
    setSelectedDates()
    }
    companion object {
        /**
         * The index is kept both in fragmentID and as its ordinal under "index" in the arguments
         * bundle, which the system keeps when it recreates the fragment.
         */
        fun newInstance(index: Fragments): SpeedDatePickerFragment {
            val frag = SpeedDatePickerFragment()
            frag.fragmentID = index
            val args = Bundle()
            args.putInt("index", index.ordinal)
            frag.arguments = args
            return frag
        }
    }
}
