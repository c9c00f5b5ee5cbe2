/*
 * Lets the user choose the time window for dashcam events, either with a preset (today, yesterday,
 * seven days) or a custom start/end range, and then opens the event tiles fragment. For a custom
 * range, PopDatePicker shows the range panel. Tapping a start or end label calls PopCalendar,
 * which opens a better-pickers dialog. The dialog's onDateSet reaches CloseCalendar, which
 * rewrites startDateValue or endDateValue and refreshes the labels through setSelectedDates. Both
 * values are kept as "yyyy-MM-dd'T'HH:mm:ss" strings and parsed back to Date wherever they are
 * read, so every writer must keep that format.
 */
package com.ixlavio.kinesis.views.fragments.Dashcam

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
import com.ixlavio.kinesis.helperclasses.JourneyHistoryHelper
import com.ixlavio.kinesis.helperclasses.TimeAndDateHelper

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.GregorianCalendar

class DashcamDatePickerFragment: BaseFragment(), CalendarDatePickerDialogFragment.OnDateSetListener {
   companion object{
      /**
       * The Fragments value is kept twice: directly in fragmentID, and as its ordinal in the
       * arguments bundle under "index".
       */
      fun newInstance(index: Fragments): DashcamDatePickerFragment {
         return DashcamDatePickerFragment().also {
            it.fragmentID = index
            it.arguments = Bundle().apply {
               putInt("index", index.ordinal)
            }
         }
      }
   }

   private var startDateText: TextView? = null
   private var endDateText: TextView? = null
   /**
    * Holds 1 while the start-date dialog is open and 2 for the end-date dialog; CloseCalendar
    * reads it to decide which value the picked day replaces.
    */
   private var currentlySelectedCalendar: Int = 0
   private var calendar: CalendarView? = null
   private var dateChooser : LinearLayout? = null
   private var calendarLayout : LinearLayout? = null
   /**
    * Both strings are parsed with outgoingDateFormat in several methods, so they must match that
    * pattern or parse throws ParseException.
    */
   private var startDateValue = JourneyHistoryHelper.getInstance().StartDateForJourneysForDate()
   private var endDateValue = JourneyHistoryHelper.getInstance().EndDateForJourneysForDate()
   private val outgoingDateFormat = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss")
   /**
    * The time part is a quoted literal, so any date formats to the start of its day; the end
    * format below works the same way, turning a day at 14:20 into that day's "T23:59:59".
    */
   private val outgoingStartDateFormat = SimpleDateFormat("yyyy-MM-dd'T'00:00:00")
   private val outgoingEndDateFormat = SimpleDateFormat("yyyy-MM-dd'T'23:59:59")
   var displayDateFormat = SimpleDateFormat("dd/MM/yyyy")


   override fun onCreateView(
      inflater: LayoutInflater,
      container: ViewGroup?,
      savedInstanceState: Bundle?
   ): View? {
      super.onCreateView(inflater, container, savedInstanceState)
      val v = inflater.inflate(R.layout.fragment_journey_history_date_picker, container, false)

      // Each lookup is null-safe, so a layout lacking one of these views simply leaves that action
      // unwired.
      v?.let {
         val todayBtn = it.findViewById<LinearLayout>(R.id.today_button)
         // Preset codes are 2 for today, 1 for yesterday and 0 for seven days, matching
         // SelectDate.
         todayBtn?.setOnClickListener { SelectDate(2) }
      }

      v?.let {
         val yesterdayBtn = it.findViewById<LinearLayout>(R.id.yesterday_button)
         yesterdayBtn?.setOnClickListener { SelectDate(1) }
      }

      v?.let {
         val sevenDayBtn = it.findViewById<LinearLayout>(R.id.seven_day_button)
         sevenDayBtn?.setOnClickListener { SelectDate(0) }
      }

      v?.let {
         val customDate = it.findViewById<TextView>(R.id.custom_date_range)
         customDate?.setOnClickListener { PopDatePicker() }
      }

      v?.let {
         val specificDate = it.findViewById<TextView>(com.ixlavio.fueltrace.R.id.specific_date_select)
         specificDate?.setOnClickListener { SelectSpecificDate() }
      }

      v?.let {
         val closeSpecificDate = it.findViewById<ImageView>(R.id.specific_range_close)
         closeSpecificDate?.setOnClickListener { HideDatePicker() }
      }

      v?.let {
         val specificRangeCover = it.findViewById<LinearLayout>(R.id.specific_range_view)
         specificRangeCover?.setOnClickListener { HideDatePicker() }
      }

      val x = mActivity?.resources?.getString(R.string.dateformat)
      // The day/month order comes from the localized dateformat string, and "/yyyy" is always
      // appended, so that resource must not contain the year.
      displayDateFormat = SimpleDateFormat("$x/yyyy")
      startDateText = v?.findViewById<View>(com.ixlavio.fueltrace.R.id.specific_start_date) as TextView?
      endDateText = v?.findViewById<View>(com.ixlavio.fueltrace.R.id.specific_end_date) as TextView?
      startDateText?.setOnClickListener {PopCalendar(1)}
      endDateText?.setOnClickListener {PopCalendar(2)}
      dateChooser = v?.findViewById<View>(R.id.specific_range_view) as LinearLayout?
      calendarLayout = v?.findViewById<View>(R.id.calendar_layout) as LinearLayout?
      calendar = v?.findViewById<View>(R.id.calendarView) as CalendarView?

      dateChooser?.visibility = View.GONE
      // Both panels start hidden, and onResume hides them again, so the fragment always reopens on
      // the preset buttons.
      calendarLayout?.visibility = View.GONE

      return v
   }

   /**
    * Updates the Start Date and End Date fields with the data from [startDateValue] and [endDateValue] respectively
    */
   private fun setSelectedDates(){
      // Converts from the stored pattern to the display pattern, so with a "dd/MM" resource the
      // value "…T00:00:00" shows as day/month/year.
      val startDateDate = outgoingDateFormat.parse(startDateValue)
      val endDateDate = outgoingDateFormat.parse(endDateValue)
      log.Log("Start: $startDateValue ... End: $endDateValue")
      startDateText?.text = displayDateFormat.format(startDateDate)
      endDateText?.text = displayDateFormat.format(endDateDate)
   }

   /**
    * Close the Date Picker Window
    */
   private fun HideDatePicker() {
      // Only the panel is hidden; the stored values remain, so reopening the panel shows the last
      // picks.
      dateChooser?.visibility = View.GONE
   }

   /**
    * Called when the specific date select button is clicked
    * - Sets the start and end date (converted from the date picker) to [history][getHistory]
    * - Navigate to the Dashcam Event Tiles fragment
    */
   private fun SelectSpecificDate(){
      // The stored strings go through TimeAndDateHelper before they reach history; they are not
      // passed as they are.
      history.startDate = TimeAndDateHelper.getInstance().convertDatePickerToJourneyDate(startDateValue)
      history.endDate = TimeAndDateHelper.getInstance().convertDatePickerToJourneyDate(endDateValue)
      NavigateTo(Fragments.Dashbcam_Event_Tiles)
   }

   /**
    * Hides the Calendar Pop Up window.
    */
   private fun CancelCalendar(){
      calendarLayout?.visibility = View.GONE
   }

   /**
    * Called when a date is set in the Calendar Pop up window.
    */
   private fun CloseCalendar(year: Int, monthOfYear: Int, dayOfMonth: Int) {
      // If the inline CalendarView was not found, the picked date is dropped and only the popup is
      // hidden.
      if(calendar != null) {
         // GregorianCalendar takes a zero-based month, the same convention PopCalendar uses when
         // it preselects from Calendar.MONTH.
         val cal = GregorianCalendar(year, monthOfYear, dayOfMonth)
         val calDate = cal.time
         log.Log(calDate.toString())
         // A new start clamps the end date. If the stored end is before the new start, the end
         // becomes the start day at 23:59:59, giving a one-day range. If the end is more than 31
         // days after the new start, the end moves to start+31 days. For example, a start on day 1
         // and an end on day 40 moves the end to day 32.
         if(currentlySelectedCalendar == 1){
            startDateValue = outgoingStartDateFormat.format(calDate)
            val storedEndDate = outgoingDateFormat.parse(endDateValue)!!
            val minimumEndDate = getThisDatePlus31(Date(calDate.time))
            //End date is before the new start date
            if(storedEndDate.time < calDate.time){
               //set from start date
               endDateValue = outgoingEndDateFormat.format(calDate)
            }else if(minimumEndDate.compareTo(storedEndDate) < 0) {
               //Set from Start date
               endDateValue = outgoingEndDateFormat.format(minimumEndDate)
            }
         }else{
            // Changing the end touches only the end value; the end dialog's range, from the start
            // up to start+31 capped at now, keeps the choice in bounds.
            endDateValue = outgoingEndDateFormat.format(calDate)
         }
         // Labels are refreshed only when a date was actually stored.
         setSelectedDates()
      }
      calendarLayout?.visibility = View.GONE
   }

   override fun onDateSet(dialog: CalendarDatePickerDialogFragment, year: Int, monthOfYear: Int, dayOfMonth: Int) {
      CloseCalendar(year, monthOfYear, dayOfMonth)
   }

   /**
    * Calendar.add on DATE rolls over months and years and keeps the time of day, so the result is
    * exactly 31 calendar days later.
    */
   fun getThisDatePlus31(theDate: Date): Date
   {
      val cal = Calendar.getInstance()
      cal.time = theDate
      cal.add(Calendar.DATE, 31)
      return Date(cal.timeInMillis)
   }

   /**
    * Called when the Start Date [startDateText] or End Date [endDateText] is clicked
    * @property i defines whether the dialog is start date or end date: (1, 2) respectively
    */
   private fun PopCalendar(i: Int){
      // This must be set before the dialog opens, because onDateSet receives no indication of
      // which field it serves.
      currentlySelectedCalendar = i
      val currentDate = Date()
      val calendar = Calendar.getInstance()
      val startInWhatever = outgoingDateFormat.parse(startDateValue)
      val endInWhatever = outgoingDateFormat.parse(endDateValue)
      val today = MonthAdapter.CalendarDay()
      val start = MonthAdapter.CalendarDay(startInWhatever!!.time)
      val startPlus31 = MonthAdapter.CalendarDay(getThisDatePlus31(startInWhatever!!).time)
      // The end dialog's upper bound is the earlier of start+31 days and now. A start ten days ago
      // gives start+31 in the future, so the bound becomes now.
      val end = if(startPlus31.dateInMillis > Date().time){
         MonthAdapter.CalendarDay(Date().time)
      }else {
         startPlus31
      }

      // The start dialog is capped only at the end of its range, while the end dialog is limited
      // to the start..end window computed above.
      if(i == 1) {
         val bobby = outgoingDateFormat.parse(startDateValue)!!
         // The inline CalendarView and the dialog's preselected day both follow the stored value.
         this.calendar?.setDate(startInWhatever.time)
         calendar.time = startInWhatever
         val datePick = CalendarDatePickerDialogFragment()
            .setOnDateSetListener(this)
            .setFirstDayOfWeek(Calendar.SUNDAY)
            .setPreselectedDate(calendar[Calendar.YEAR], calendar[Calendar.MONTH], calendar[Calendar.DAY_OF_MONTH])
            .setDoneText(mActivity?.getString(R.string.done))
            .setDateRange(null, today)
            .setCancelText(mActivity?.getString(R.string.cancel))
            .setHeaderText(mActivity?.getString(R.string.start_date))
            .setThemeCustom(R.style.MyCustomBetterPickersDialogs)
         // Both dialogs use the tag "A" and report back to this fragment through onDateSet.
         datePick.show(mActivity!!.supportFragmentManager, "A")
      }else if(i == 2){
         val bobby = outgoingDateFormat.parse(endDateValue)!!
         this.calendar?.setDate(endInWhatever.time)
         calendar.time = endInWhatever
         val datePick = CalendarDatePickerDialogFragment()
            .setOnDateSetListener(this)
            .setFirstDayOfWeek(Calendar.SUNDAY)
            .setPreselectedDate(calendar[Calendar.YEAR], calendar[Calendar.MONTH], calendar[Calendar.DAY_OF_MONTH])
            .setDoneText(mActivity?.getString(R.string.done))
            .setCancelText(mActivity?.getString(R.string.cancel))
            .setHeaderText(mActivity?.getString(R.string.end_date))
            .setDateRange(start, end)
            .setThemeCustom(R.style.MyCustomBetterPickersDialogs)
         datePick.show(mActivity!!.supportFragmentManager, "A")
      }
   }

   /**
    * Reveals the date picker interface for the user to select some dates to pass to the Dashcam Event fragment.
    */
   private fun PopDatePicker(){
      dateChooser?.visibility = View.VISIBLE
   }

   /**
    * Called when the today, yesterday or 7 day button is selected
    * @param dateRange
    *        - 0 = 7 day
    *        - 1 = Yesterday
    *        - 2 = Today
    * Sets the date range preset and clears any arbitrary range date values set.
    * Navigates to the Dashcam Event Tiles fragment
    */
   private fun SelectDate(dateRange: Int){
      // Presets and the custom range lead to the same destination; they differ only in what they
      // write into history.
      history.SetDateRange(dateRange)
      history.endDate = ""
      history.startDate = ""
      NavigateTo(Fragments.Dashbcam_Event_Tiles)
   }

   override fun onResume() {
      super.onResume()
      // Each resume resets the title, collapses both panels and redraws the labels from the stored
      // strings, so the last chosen custom range is shown.
      val title = resources.getString(R.string.date_range)
      AddTitle(title)
      dateChooser?.visibility = View.GONE
      calendarLayout?.visibility = View.GONE
      setSelectedDates()
   }


}
