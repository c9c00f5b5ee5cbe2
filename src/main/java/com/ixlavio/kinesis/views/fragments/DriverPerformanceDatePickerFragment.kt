/*
 * Lets the user choose the date range for driver performance data, either as a preset (today,
 * yesterday or the last seven days) or as a custom start and end pair, and then moves to the next
 * screen. The preset buttons call SelectDate, which passes an integer code to
 * performance.SetDateRange and clears any explicit dates. For a custom range, PopDatePicker shows
 * the range panel, and tapping either date label calls PopCalendar, which records the field being
 * edited and opens a picker dialog. The dialog answers through onDateSet into CloseCalendar, which
 * updates the held strings and redraws the labels. SelectSpecificDate then copies those strings
 * into performance.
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

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.GregorianCalendar

class DriverPerformanceDatePickerFragment : BaseFragment(), CalendarDatePickerDialogFragment.OnDateSetListener {

	private var dateChooser: LinearLayout? = null
	private var calendarLayout: LinearLayout? = null
	private var calendar: CalendarView? = null

	/**
	 * Records which field the open dialog edits: 1 for the start, 2 for the end, 0 before any
	 * dialog has opened. CloseCalendar treats any value other than 1 as the end.
	 */
	private var currentlySelectedCalendar = 0

	private var startDateText: TextView? = null
	private var endDateText: TextView? = null

	/**
	 * Both values are kept as text in outgoingDateFormat's pattern and parsed back with it in
	 * setSelectedDates, CloseCalendar and PopCalendar, so they must keep that shape or parse
	 * throws ParseException.
	 */
	private var startDateValue: String
	private var endDateValue: String

	private val outgoingDateFormat = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss")
	/**
	 * The time is quoted literal text, so any date formats as that day at 23:59:59 no matter what
	 * time it holds.
	 */
	private val outgoingEndDateFormat = SimpleDateFormat("yyyy-MM-dd'T'23:59:59")
	/**
	 * onCreateView replaces this with a pattern built from a string resource.
	 */
	private var displayDateFormat = SimpleDateFormat("dd/MM/yyyy")

	/**
	 * Runs at construction, before any view exists, so the labels are only filled later by
	 * setSelectedDates.
	 */
	init {
		startDateValue = performance.StartDateForJourneysForDate()
		endDateValue = performance.EndDateForJourneysForDate()
	}

	override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
		super.onCreateView(inflater, container, savedInstanceState)

		val rootView = inflater.inflate(R.layout.fragment_date_picker, container, false)

		rootView?.findViewById<LinearLayout>(R.id.today_button)?.setOnClickListener { view: View? ->
			view?.let { it.fsSend(fragmentID, "Today") }
			// The preset codes are today 2, yesterday 1 and seven days 0, and they reach
			// performance.SetDateRange unchanged.
			SelectDate(2)
		}

		rootView?.findViewById<LinearLayout>(R.id.yesterday_button)?.setOnClickListener { view: View? ->
			view?.let { it.fsSend(fragmentID, "Yesterday") }
			SelectDate(1)
		}

		rootView?.findViewById<LinearLayout>(R.id.seven_day_button)?.setOnClickListener { view: View? ->
			view?.let { it.fsSend(fragmentID, "Last_Week") }
			SelectDate(0)
		}

		rootView?.findViewById<TextView>(R.id.custom_date_range)?.setOnClickListener { view: View? ->
            view?.let { it.fsSend(fragmentID) }
            PopDatePicker()
		}

		rootView?.findViewById<TextView>(R.id.specific_date_select)?.setOnClickListener { view: View? ->
			view?.let { it.fsSend(fragmentID) }
            SelectSpecificDate()
		}

		rootView?.findViewById<ImageView>(R.id.specific_range_close)?.setOnClickListener { view: View? ->
            view?.let { it.fsSend(fragmentID, "Close Date Range") }
            HideDatePicker()
		}

		// Tapping the range panel outside any child that has its own listener hides it, the same
		// as the close icon.
		rootView?.findViewById<LinearLayout>(R.id.specific_range_view)?.setOnClickListener {
			HideDatePicker()
		}

		val dateformat = mActivity?.resources?.getString(R.string.dateformat)
		// The resource gives the day and month part and the year is appended, so a resource of
		// "dd/MM" gives "dd/MM/yyyy".
		displayDateFormat = SimpleDateFormat( "$dateformat/yyyy")

		startDateText = rootView?.findViewById<TextView>(R.id.specific_start_date)
		endDateText = rootView?.findViewById<TextView>(R.id.specific_end_date)

		rootView?.findViewById<TextView>(R.id.button_1_text)?.fsShow()
		rootView?.findViewById<TextView>(R.id.button_2_text)?.fsShow()
		rootView?.findViewById<TextView>(R.id.button_3_text)?.fsShow()
		rootView?.findViewById<TextView>(R.id.specific_start_date)?.fsShow()
		rootView?.findViewById<TextView>(R.id.specific_end_date)?.fsShow()
		rootView?.findViewById<TextView>(R.id.start_date)?.fsShow()
		rootView?.findViewById<TextView>(R.id.end_date)?.fsShow()
		rootView?.findViewById<TextView>(R.id.specific_date_range_text)?.fsShow()
		rootView?.findViewById<TextView>(R.id.specific_date_select)?.fsShow()

		startDateText?.setOnClickListener { view -> run {
            view?.let { it.fsSend(fragmentID) }
            PopCalendar(1)
		} }

		endDateText?.setOnClickListener { view -> run {
            view?.let { it.fsSend(fragmentID) }
            PopCalendar(2)
		} }

		dateChooser = rootView?.findViewById(R.id.specific_range_view)

		calendarLayout = rootView?.findViewById(R.id.calendar_layout)

		calendar = rootView?.findViewById(R.id.calendarView)

		// Both panels start hidden, and only PopDatePicker makes the range panel visible.
		dateChooser?.visibility = View.GONE
		calendarLayout?.visibility = View.GONE

		return rootView
	}

	private fun SelectDate(dateRange: Int) {

		performance.SetDateRange(dateRange)

		// Emptying both explicit dates leaves only the preset code in performance, which is the
		// reverse of SelectSpecificDate.
		performance.endDate = ""
		performance.startDate = ""

		// A From_Live_Map sort goes straight to Driver_Performance, and every other sort type goes
		// to driver selection first.
		when(performance.sortType) {
			Journey_Sort_Type.From_Live_Map -> NavigateTo(Fragments.Driver_Performance)
			else -> NavigateTo(Fragments.Driver_Performance_Select_Driver)
		}

	}

	private fun setSelectedDates() {

		val start = outgoingDateFormat.parse(startDateValue)
		val end = outgoingDateFormat.parse(endDateValue)

		log.Log("Start: $startDateValue ... End: $endDateValue")

		// onResume calls this, so the labels are redrawn from the held strings each time the
		// fragment comes back.
		startDateText?.text = start.run { displayDateFormat.format(this) }
		endDateText?.text = end.run { displayDateFormat.format(this) }
	}

	private fun HideDatePicker() {
		dateChooser?.visibility = View.GONE
	}

	private fun SelectSpecificDate() {
		performance.startDate = startDateValue
		performance.endDate = endDateValue

		when(performance.sortType) {
			// Unlike the preset path, a live-map custom range opens Driver_Performance_Breakdown.
			Journey_Sort_Type.From_Live_Map -> NavigateTo(Fragments.Driver_Performance_Breakdown)
			else -> NavigateTo(Fragments.Driver_Performance_Select_Driver)
		}

	}

	private fun CancelCalendar() {
		calendarLayout?.visibility = View.GONE
	}

	private fun CloseCalendar(year: Int, monthOfYear: Int, dayOfMonth: Int) {

		calendar?.apply {

			// GregorianCalendar takes a zero-based month, and the month from onDateSet is passed
			// to it unchanged. The result is midnight in the default time zone.
			val thisUKDate:java.util.Date = GregorianCalendar(year, monthOfYear, dayOfMonth).time

			log.Log(thisUKDate.toString())

			// Editing the start keeps the end within 31 days after it. For example, with the start
			// set to day 1 and the end on day 40, the end becomes day 32 at 23:59:59. An end on
			// day 10 is left as it is, and an end before the start moves to the start day's
			// 23:59:59.
			if (currentlySelectedCalendar == 1) {

				startDateValue = outgoingDateFormat.format(thisUKDate)

				val thisUKDateEnd = outgoingDateFormat.parse(endDateValue)

				val thisDatePlus31 = getThisDatePlus31(java.util.Date(thisUKDate.time))

				if (thisUKDateEnd.time < thisUKDate.time) {
					endDateValue = outgoingEndDateFormat.format(thisUKDate)
				} else if (thisDatePlus31.compareTo(thisUKDateEnd) < 0) {
					endDateValue = outgoingEndDateFormat.format(thisDatePlus31)
				}

			} else {

				// The end is not checked against the start here, because PopCalendar limits the
				// end dialog's selectable days.
				endDateValue = outgoingEndDateFormat.format(thisUKDate)

			}

			setSelectedDates()

		}

		calendarLayout?.visibility = View.GONE
	}

	override fun onDateSet(dialog: CalendarDatePickerDialogFragment, year: Int, monthOfYear: Int, dayOfMonth: Int) {
		CloseCalendar(year, monthOfYear, dayOfMonth)
	}

	// Returns date + 31 day
	fun getThisDatePlus31(theDate: java.util.Date):java.util.Date {

		val cal = Calendar.getInstance()
		cal.time = theDate
		// Calendar.add carries over month and year boundaries, so 31 days from late in a month
		// lands in the month after next.
		cal.add(Calendar.DATE, 31)  //minus number would decrement the days

		return java.util.Date(cal.timeInMillis)

	}

	private fun PopCalendar(selection:Int) {

		currentlySelectedCalendar = selection

		val today = java.util.Date()
		val cal = Calendar.getInstance()

		val thisUKDate = outgoingDateFormat.parse(startDateValue)
		val thisUKDateEnd = outgoingDateFormat.parse(endDateValue)

		val max = MonthAdapter.CalendarDay()
		// Used as the end dialog's lower bound, so an end day before the start day can't be
		// chosen.
		val min = MonthAdapter.CalendarDay(thisUKDate.time)

		// This is the end dialog's upper bound: 31 days after the start, lowered to now when that
		// would lie in the future.
		val maxDate = getThisDatePlus31(thisUKDate).time

		var max2 = MonthAdapter.CalendarDay(maxDate)

		// If the next date is in the future, only open as 'till now'

		if (max2.getDateInMillis() > today.time) {
			max2 = MonthAdapter.CalendarDay(today.time)
		}

		// The start dialog has no lower bound and is capped by max. The end dialog is limited to
		// the range from the start day to the earlier of start plus 31 days and today.
		when (selection) {
			1 //Start Date
			->
			{
				outgoingDateFormat.parse(startDateValue)
				// This also moves the inline CalendarView, which stays hidden.
				calendar?.date = thisUKDate.time

				cal.time = thisUKDate

				// The fragment registers itself as the listener, so the chosen day comes back
				// through onDateSet. Both dialogs use the tag "A".
				CalendarDatePickerDialogFragment()
					.setOnDateSetListener(this)
					.setFirstDayOfWeek(Calendar.SUNDAY)
					.setPreselectedDate(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH))
					.setDateRange(null, max)
					.setDoneText(mActivity?.getString(R.string.done))
					.setCancelText(mActivity?.getString(R.string.cancel))
					.setHeaderText(mActivity?.getString(R.string.start_date))
					.setThemeCustom(R.style.MyCustomBetterPickersDialogs)
					.show(mActivity!!.supportFragmentManager, "A")
			}
			2 //End date
			-> {
				outgoingDateFormat.parse(endDateValue)

				calendar?.date = thisUKDateEnd.time

				cal.time = thisUKDateEnd

				CalendarDatePickerDialogFragment()
					.setOnDateSetListener(this)
					.setFirstDayOfWeek(Calendar.SUNDAY)
					.setPreselectedDate(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH))
					.setDateRange(min, max2)
					.setDoneText(mActivity?.getString(R.string.done))
					.setCancelText(mActivity?.getString(R.string.cancel))
					.setHeaderText(mActivity?.getString(R.string.end_date))
					.setThemeCustom(R.style.MyCustomBetterPickersDialogs)
					.show(mActivity!!.supportFragmentManager, "A")
			}
		}
	}

	private fun PopDatePicker() {
		dateChooser?.visibility = View.VISIBLE

	}

	override fun onResume() {
		super.onResume()

		dateChooser?.visibility = View.GONE
		// Every resume closes both panels, so a reopened screen always shows only the preset
		// buttons and labels.
		calendarLayout?.visibility = View.GONE

		setSelectedDates()
	}

	companion object {
		fun newInstance(index: Fragments): DriverPerformanceDatePickerFragment {
			val fragment = DriverPerformanceDatePickerFragment()

			// fragmentID is set directly, and the enum's ordinal is also stored in the arguments
			// under "index".
			fragment.fragmentID = index

			val args = Bundle()
			args.putInt("index", index.ordinal)

			fragment.arguments = args

			return fragment
		}
	}
}
