/*
 * Lets the user pick the date range for vehicle performance, either as a seven- or thirty-day
 * preset or as a custom start and end pair, and then navigates to the Vehicle_Performance
 * fragment. The custom pair is kept as two strings in the outgoingDateFormat pattern, seeded from
 * vPerformance. They are parsed for the on-screen labels and for the dialog limits, and are
 * written back to vPerformance only when the user confirms. PopCalendar records which end is being
 * edited before it opens a better-pickers calendar dialog. The dialog calls onDateSet, which
 * passes the pick to CloseCalendar; that updates one or both strings and refreshes the labels
 * through setSelectedDates.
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
import com.ixlavio.kinesis.extensions.fsSend
import com.ixlavio.kinesis.extensions.fsShow
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.GregorianCalendar

class VehiclePerformanceDatePickerFragment : BaseFragment(), CalendarDatePickerDialogFragment.OnDateSetListener {
    /**
     * 1 while the start-date dialog is open and 2 for the end date; it is set by PopCalendar and
     * read by CloseCalendar, where any value other than 1, including the initial 0, counts as an
     * end-date pick.
     */
    private var currentlySelectedCalendar = 0;

    private var startDateText: TextView? = null;
    private var endDateText: TextView? = null;
    private var dateChooser: LinearLayout? = null;
    private var calendarLayout: LinearLayout? = null;
    private var calendar: CalendarView? = null;

    /**
     * These strings must parse with outgoingDateFormat, because setSelectedDates and PopCalendar
     * parse them with it, and SimpleDateFormat.parse throws ParseException on text it cannot read.
     */
    private var startDateValue:String = vPerformance.StartDateForJourneysForDate();
    private var endDateValue:String = vPerformance.EndDateForJourneysForDate()
    private val outgoingDateFormat = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss")
    /**
     * The time is a quoted literal, so any Date keeps its day but is written with 23:59:59. For
     * example, a Date at 10:00 on some day D becomes "D'T'23:59:59", and the result still parses
     * with outgoingDateFormat.
     */
    private val outgoingEndDateFormat = SimpleDateFormat("yyyy-MM-dd'T'23:59:59")
    private var displayDateFormat = SimpleDateFormat("dd/MM/yyyy");

    override fun onCreateView( inflater: LayoutInflater,  container: ViewGroup?,  savedInstanceState: Bundle?): View? {
        super.onCreateView(inflater, container, savedInstanceState);
        val view = inflater.inflate(R.layout.fragment_vehicle_performance_date_picker, container, false);
        // The preset buttons pass index 1 for thirty days and 0 for seven days to
        // vPerformance.SetDateRange through SelectDate.
        view?.findViewById<LinearLayout>(R.id.thirty_day_button)?.setOnClickListener {
            it?.fsSend(fragmentID, "Thirty Days");
            SelectDate(1)
        }
        view?.findViewById<LinearLayout>(R.id.seven_day_button)?.setOnClickListener {
            it?.fsSend(fragmentID, "Seven Days");
            SelectDate(0);
        }
        view?.findViewById<TextView>(R.id.custom_date_range)?.setOnClickListener{
            it?.fsSend(fragmentID);
            PopDatePicker();
        }
        view?.findViewById<TextView>(com.ixlavio.fueltrace.R.id.specific_date_select)?.setOnClickListener{
            it?.fsSend(fragmentID);
            SelectSpecificDate();
        }
        view?.findViewById<ImageView>(R.id.specific_range_close)?.setOnClickListener{
            it?.fsSend(fragmentID);
            HideDatePicker();
        }
        view?.findViewById<LinearLayout>(R.id.specific_range_view)?.setOnClickListener{
            HideDatePicker();
        }
        val mResource = mActivity?.resources;
        val dateFormatString = mResource?.getString(R.string.dateformat);

        // The string resource supplies the day and month order for the locale, and the year is
        // appended after a slash.
        displayDateFormat = SimpleDateFormat("$dateFormatString/yyyy");

        startDateText = view?.findViewById(com.ixlavio.fueltrace.R.id.specific_start_date);
        endDateText = view?.findViewById(com.ixlavio.fueltrace.R.id.specific_end_date);

        startDateText?.setOnClickListener { PopCalendar(1); }
        endDateText?.setOnClickListener { PopCalendar(2); }

        dateChooser = view?.findViewById(R.id.specific_range_view);
        calendarLayout = view?.findViewById(R.id.calendar_layout);
        calendar = view?.findViewById(R.id.calendarView);

        // Both overlays start hidden: PopDatePicker reveals the range chooser, and CloseCalendar
        // or CancelCalendar hide the calendar layout again.
        dateChooser?.visibility = View.GONE;
        calendarLayout?.visibility = View.GONE;
        view.findViewById<TextView>(R.id.seven_day_text).fsShow();
        view.findViewById<TextView>(R.id.thirty_day_text).fsShow();
        view.findViewById<TextView>(R.id.specific_start_date).fsShow();
        view.findViewById<TextView>(R.id.specific_end_date).fsShow();
        view.findViewById<TextView>(R.id.start_date).fsShow();
        view.findViewById<TextView>(R.id.end_date).fsShow();
        view.findViewById<TextView>(R.id.specific_date_range_text).fsShow();
        view.findViewById<TextView>(R.id.specific_date_select).fsShow();
        return view;
    }

    /**
     * Called from onResume and after each calendar pick, so the labels always match the current
     * strings.
     */
    private fun setSelectedDates(){
        val dateStart = outgoingDateFormat.parse(startDateValue);
        val dateEnd = outgoingDateFormat.parse(endDateValue);

        log.Log("Start: $startDateValue ... End: $endDateValue");

        startDateText?.text = displayDateFormat.format(dateStart)
        endDateText?.text = displayDateFormat.format(dateEnd);
    }

    private fun HideDatePicker() {
        dateChooser?.visibility = View.GONE;
    }

    /**
     * Only here does the custom range reach vPerformance; picking dates in the dialog changes only
     * the local strings.
     */
    private fun SelectSpecificDate(){
        vPerformance.startDate = startDateValue;
        vPerformance.endDate = endDateValue;
        NavigateTo(Fragments.Vehicle_Performance);
    }

    private fun CancelCalendar(){
        calendarLayout?.visibility = View.GONE;
    }

    /**
     * The dialog's month is zero-based, as Calendar uses, so GregorianCalendar gives local
     * midnight of the chosen day. For a start pick, end is kept no earlier than the start and no
     * more than 31 days after it. For example, with a new start on day 1 and the old end on day
     * 40, the start plus 31 days is day 32, which is before day 40, so the end becomes day 32 at
     * 23:59:59. If the calendar view is null, no value changes and only the layout is hidden.
     */
    private fun CloseCalendar(calYear:Int, calMonth:Int, calDate:Int){
        calendar?.let{
            val theDateMillis = GregorianCalendar(calYear,calMonth,calDate).time
            log.Log(theDateMillis.toString())
            if(currentlySelectedCalendar == 1){
                //This is if the user chose the start date! This might mean we've gotta change the end date because it needs to be within 31 days of the start date.
                startDateValue = outgoingDateFormat.format(theDateMillis);
                val chosenEndCal = outgoingDateFormat.parse(endDateValue);
                val endPlusThirtyOneDaysDate = getThisDatePlus31(Date(theDateMillis.time));

                //Check whether the start date they have just selected is after the end date we have selected!
                if(chosenEndCal.time < theDateMillis.time){
                    // The old end is before the new start, so the end becomes the same day as the
                    // start, at 23:59:59.
                    endDateValue = outgoingEndDateFormat.format(theDateMillis);
                }else{
                    if(endPlusThirtyOneDaysDate.compareTo(chosenEndCal) < 0){
                        endDateValue = outgoingEndDateFormat.format(endPlusThirtyOneDaysDate);
                    }
                }
            }else{
                // An end pick is stored as chosen; the end dialog's range from PopCalendar already
                // keeps it between the start and the earlier of start plus 31 days and now.
                endDateValue = outgoingEndDateFormat.format(theDateMillis);
            }
            setSelectedDates();
        };

        calendarLayout?.visibility = View.GONE;
    }

    override fun onDateSet(dialog: CalendarDatePickerDialogFragment?, year: Int, monthOfYear: Int, dayOfMonth: Int) {
        CloseCalendar(year, monthOfYear, dayOfMonth);
    }

    /**
     * Calendar.add on DATE carries over into the next month and year, so 31 days after a
     * late-January date lands in late February or early March.
     */
    fun getThisDatePlus31(theDate: Date):Date{
        val cal = Calendar.getInstance();
        cal.time = theDate;
        cal.add(Calendar.DATE, 31)
        return Date(cal.timeInMillis);
    }

    /**
     * Builds and shows the dialog for the chosen end. The start dialog gets minDate as its upper
     * bound and no lower bound. The end dialog is bounded from the current start to endOfRange.
     */
    private fun PopCalendar(startOrEnd: Int){
        currentlySelectedCalendar = startOrEnd;
        val dateToday = Date();
        val today = Calendar.getInstance();

        val calStartDate = outgoingDateFormat.parse(startDateValue);
        val calEndDate = outgoingDateFormat.parse(endDateValue);

        val minDate = MonthAdapter.CalendarDay();
        val aYear = MonthAdapter.CalendarDay(calStartDate.time);
        val aDatePlus31 = getThisDatePlus31(calStartDate);
        var endOfRange = MonthAdapter.CalendarDay(aDatePlus31.time);
        // Cap the end-date range at now, so a start within the last 31 days cannot produce an end
        // in the future.
        if (endOfRange.dateInMillis > dateToday.time) {
            endOfRange = MonthAdapter.CalendarDay(dateToday.time);
        }
        var cdp:CalendarDatePickerDialogFragment? = null;
        when(startOrEnd) {

            1 -> {
                calendar?.date = calStartDate.time;
                // today is reused to hold the current start (or end below), so the dialog opens
                // preselected on that year, month and day.
                today.setTime(calStartDate);
                cdp = CalendarDatePickerDialogFragment()
                        .setOnDateSetListener(this)
                        .setFirstDayOfWeek(java.util.Calendar.SUNDAY)
                        .setPreselectedDate(today.get(java.util.Calendar.YEAR), today.get(java.util.Calendar.MONTH), today.get(java.util.Calendar.DATE))
                        .setDateRange(null, minDate)
                        .setDoneText(mActivity?.getString(R.string.done))
                        .setCancelText(mActivity?.getString(R.string.cancel))
                        .setHeaderText(mActivity?.getString(R.string.start_date))
                        .setThemeCustom(R.style.MyCustomBetterPickersDialogs)
            }
            2 -> {
                calendar?.date = calEndDate.time;
                today.setTime(calEndDate);

                cdp = CalendarDatePickerDialogFragment()
                        .setOnDateSetListener(this)
                        .setFirstDayOfWeek(java.util.Calendar.SUNDAY)
                        .setPreselectedDate(today.get(java.util.Calendar.YEAR), today.get(java.util.Calendar.MONTH), today.get(java.util.Calendar.DATE))
                        .setDateRange(aYear, endOfRange)
                        .setDoneText(mActivity?.getString(R.string.done))
                        .setCancelText(mActivity?.getString(R.string.cancel))
                        .setHeaderText(mActivity?.getString(R.string.end_date))
                        .setThemeCustom(R.style.MyCustomBetterPickersDialogs)
            }
        }

        // The dialog is shown through the activity's fragment manager under the tag "A"; when
        // startOrEnd is neither 1 nor 2, cdp stays null and nothing is shown.
        cdp?.show(mActivity!!.supportFragmentManager,"A");

    }

    private fun PopDatePicker(){
        dateChooser?.visibility = View.VISIBLE;
    }

    private fun SelectDate(dateRange:Int) {
        vPerformance.SetDateRange(dateRange);
        // Clearing both custom dates lets the preset range set just above take effect instead of
        // an earlier custom pick.
        vPerformance.endDate = ""; //Reset ends so our selection will not be stuck!
        vPerformance.startDate = ""

        NavigateTo(Fragments.Vehicle_Performance);
    }

    override fun onResume() {
        super.onResume();

        // Returning to this fragment always starts with both overlays closed, and the labels are
        // redrawn from the stored strings.
        dateChooser?.visibility = View.GONE;
        calendarLayout?.visibility = View.GONE;

        setSelectedDates();
    }

    companion object{
        fun newInstance(index:Fragments):VehiclePerformanceDatePickerFragment{
            val frag = VehiclePerformanceDatePickerFragment();
            frag.fragmentID = index
            val bundle = Bundle();
            bundle.putInt("index",index.ordinal);
            frag.arguments = bundle;
            return frag;
        }
    }
}
