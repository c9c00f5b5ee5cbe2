/*
 * Binds a list of journey trips to rows inflated from list_select_individual_journey and groups
 * the rows under day headers. getView reuses or inflates a row and caches its child views in a
 * ViewHolder stored as the view's tag. It then compares each trip's day with the previous item's
 * day to decide whether a header is shown. On rows whose journey number is 1, and only when the
 * current customer is a core customer, a footer shows the day's total distance. Tapping that
 * footer sends the day's start, end, duration and distance to the delegate through
 * PushToSelectionDay.
 */
package com.ixlavio.kinesis.views.adapters

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import com.ixlavio.kinesis.R
import com.ixlavio.kinesis.common.LoggingService
import com.ixlavio.kinesis.extensions.fsShow
import com.ixlavio.kinesis.helperclasses.CoreVehicleDriverHelper
import com.ixlavio.kinesis.helperclasses.SettingHelper
import com.ixlavio.kinesis.helperclasses.TimeAndDateHelper
import com.ixlavio.kinesis.helpermethods.format
import com.ixlavio.kinesis.helpermethods.getShortSuffixDistance
import com.ixlavio.kinesis.interfaces.JourneyHistorySelectionInterface
import com.ixlavio.kinesis.models.journeyhistorys.IndividualJourneyTrip
import java.text.SimpleDateFormat

/**
 * Secondary-constructor ArrayAdapter; the list passed in is handed straight to the superclass, and
 * getItem reads from it by position.
 */
class SelectJourneyAdapter : ArrayAdapter<IndividualJourneyTrip> {

    private val mActivity: Activity
    /**
     * Receives the day selection when a footer is tapped; this adapter never calls it otherwise.
     */
    private val delegate: JourneyHistorySelectionInterface
    val settings: SettingHelper

    /**
     * Holds the looked-up child views of one row so a recycled row skips the findViewById calls;
     * any field stays null if its id is missing from the layout, which is why every use below goes
     * through ?.
     */
    class ViewHolder {
        var header: LinearLayout? = null
        var footer: RelativeLayout? = null
        var heightView: View? = null
        var backView: LinearLayout? = null
        var eventNumber: TextView? = null
        var eventDate: TextView? = null
        var eventSTime: TextView? = null
        var eventFTime: TextView? = null
        var eventHour: TextView? = null
        var eventMinute: TextView? = null
        var eventDistance: TextView? = null
        var eventDistanceMetric: TextView? = null
        var footerDistance: TextView? = null
        var footerDistanceMetric: TextView? = null
        var startAddress: TextView? = null
        var endAddress: TextView? = null
        var eventImage: ImageView? = null
        var todayHeader: TextView? = null
        var headerDate: TextView? = null
        var headerJourneys: TextView? = null
        var journeyPlay: ImageView? = null
        var aJPlay: ImageView? = null
    }

    /**
     * The layout id given to super is the same one getView inflates by hand, so both describe the
     * same row.
     */
    constructor(mActivity: Activity, values: List<IndividualJourneyTrip>, delegate: JourneyHistorySelectionInterface) : super(mActivity, R.layout.list_select_individual_journey, values) {
        this.mActivity = mActivity
        this.delegate = delegate

        settings = SettingHelper.getInstance()
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {

        // A non-null convertView is a recycled row that already carries a ViewHolder tag from an
        // earlier inflation.
        var view: View? = convertView
        if (null == view) {
            val inflater = mActivity.getLayoutInflater()
            // Inflated without a parent, so the row is not attached here; the list attaches the
            // returned view itself.
            view = inflater.inflate(R.layout.list_select_individual_journey, null)
            val viewHolder = ViewHolder()
            viewHolder.heightView = view.findViewById(R.id.journey_strong_colour_background)
            viewHolder.backView = view.findViewById(R.id.journey_gradient_background)
            viewHolder.header = view.findViewById(R.id.journey_detail_header)
            viewHolder.footer = view.findViewById(R.id.journey_detail_footer)
            viewHolder.headerDate = view.findViewById(R.id.journey_detail_header_date)
            viewHolder.headerJourneys = view.findViewById(R.id.journey_detail_header_journeys)
            viewHolder.eventSTime = view.findViewById(R.id.journey_detail_start_time)
            viewHolder.eventFTime = view.findViewById(R.id.journey_detail_end_time)
            viewHolder.startAddress = view.findViewById(R.id.journey_detail_start_address)
            viewHolder.endAddress = view.findViewById(R.id.journey_detail_end_address)
            viewHolder.eventHour = view.findViewById(R.id.journey_detail_hours)
            viewHolder.eventMinute = view.findViewById(R.id.journey_detail_minutes)
            viewHolder.eventDistance = view.findViewById(R.id.journey_history_distance)
            viewHolder.eventDistanceMetric = view.findViewById(R.id.journey_history_distance_metric)
            viewHolder.footerDistance = view.findViewById(R.id.journey_detail_footer_distance)
            viewHolder.footerDistanceMetric = view.findViewById(R.id.journey_detail_footer_distance_metric)
            viewHolder.eventNumber = view.findViewById(R.id.trip_number)
            viewHolder.eventHour?.fsShow()
            viewHolder.eventMinute?.fsShow()
            viewHolder.headerDate?.fsShow()
            viewHolder.headerJourneys?.fsShow()
            viewHolder.eventSTime?.fsShow()
            viewHolder.eventFTime?.fsShow()
            viewHolder.todayHeader = view.findViewById(R.id.today_title)
            viewHolder.eventNumber?.fsShow()
            viewHolder.todayHeader?.fsShow()
            viewHolder.aJPlay = view.findViewById(R.id.all_journey_play_button)
            viewHolder.journeyPlay = view.findViewById(R.id.journey_play_button)
            viewHolder.eventDistance?.fsShow()
            viewHolder.eventDistanceMetric?.fsShow()
            viewHolder.footerDistance?.fsShow()
            viewHolder.footerDistanceMetric?.fsShow()
            viewHolder.aJPlay?.fsShow()
            viewHolder.journeyPlay?.fsShow()
            // The tag is what the cast in the following lines depends on, so each inflated row
            // must get its holder before it is returned.
            view.setTag(viewHolder)
        }
        val item = getItem(position)
        val holder = (view.tag as ViewHolder)

        // The !! throws if the adapter holds a null entry at this position.
        val dateOfDay = TimeAndDateHelper.getInstance().getDateFromJourneyDate(item!!.date_start_utc, mActivity)
        // The first row has no previous item to compare with, so lastDate is only filled in from
        // position 1 onward.
        var lastDate = ""
        if (position > 0) {
            LoggingService.getSharedService().Log("Looking at last position")
            val lastItem = getItem(position - 1)
            LoggingService.getSharedService().Log("Found " + lastItem + " with date " + lastItem!!.date_start_utc)
            lastDate = TimeAndDateHelper.getInstance().getDateFromJourneyDate(lastItem.date_start_utc, mActivity)
        }

        LoggingService.getSharedService().Log("This Day: " + dateOfDay + " - Last Day: " + lastDate + " - Position: " + position)
        // A header appears only where the day changes, e.g. items dated Mon, Mon, Tue show headers
        // on rows 0 and 2. Both branches set visibility because a recycled row keeps whatever
        // state its last item left.
        if (dateOfDay == lastDate) {
            holder.header?.visibility = View.GONE
        } else {
            holder.header?.visibility = View.VISIBLE
            holder.headerDate?.text = dateOfDay
            val journeyNumber = item.getCurrentJourneyNumber()
            // A count of 1 uses the singular string; for 3 the text becomes "- 3 " followed by the
            // plural journeys string.
            if (journeyNumber == 1) {
                holder.headerJourneys?.setText(R.string.journey)
            } else {
                holder.headerJourneys?.text = "- " + journeyNumber + " " + mActivity.getString(R.string.journeys)
            }
            // Today is detected by comparing the same date strings the helper produced, so both
            // must come from the same helper format.
            if (dateOfDay == TimeAndDateHelper.getInstance().getTodaysDate(mActivity)) {
                holder.todayHeader?.visibility = View.VISIBLE
            } else {
                holder.todayHeader?.visibility = View.GONE
            }
        }
        // Backgrounds are reset on every bind, not just at inflation.
        holder.heightView?.setBackgroundResource(R.color.jh_gradient_strong)
        holder.backView?.setBackgroundResource(R.drawable.jh_gradient)

        holder.eventSTime?.text = item.display_start_time
        holder.eventFTime?.text = item.display_end_time
        holder.startAddress?.text = item.start_address
        holder.endAddress?.text = item.end_address
        holder.eventDistance?.text = item.distance
        holder.eventDistanceMetric?.text = getShortSuffixDistance(mActivity)
        holder.eventNumber?.text = item.getCurrentJourneyNumber().toString()
        setTimeForView(holder.eventHour, holder.eventMinute, item.duration)

        //Check if person is a kinesis core customer
        val customer = CoreVehicleDriverHelper.getInstance().GetCurrentCustomer()
        // A missing customer counts as not core, which hides the footer below.
        val isKinesisCore = customer?.is_kinesis_core_customer() ?: false

        //Only show the play button for journeys with a distance
        if (item.distance == "0.00" || item.distance == "00.00" || item.distance == "0.0" || item.distance == "00.0") {
            holder.journeyPlay?.visibility = View.INVISIBLE
        } else {
            holder.journeyPlay?.visibility = View.VISIBLE
        }

        LoggingService.getSharedService().Log("Start Time: " + item.display_start_time)
        // The click listener is set in both branches. Otherwise a recycled row would keep the
        // listener from its previous item, and that listener captures that item's dates.
        if (item.getCurrentJourneyNumber() == 1 && isKinesisCore) {
            holder.footer?.visibility = View.VISIBLE
            // The same formatted total is computed again inside the click handler, so the text
            // shown and the value sent match.
            holder.footerDistance?.text = format(item.totalDistance, 2).toString()
            holder.footerDistanceMetric?.text = getShortSuffixDistance(mActivity)
            LoggingService.getSharedService().Log("Day Start Time: " + item.full_day_date_start_utc)
            holder.footer?.setOnClickListener {
                PushToSelectionDay(item.full_day_date_start_utc,
                        item.full_day_date_end_utc,
                        item.full_day_duration,
                        format(item.totalDistance, 2).toString(), true)
            }
        } else {
            holder.footer?.visibility = View.GONE
            // Replaces any earlier listener with one that does nothing, so a hidden footer on a
            // reused row cannot fire an old item's selection.
            holder.footer?.setOnClickListener {
                //do nothing
            }
        }
        return view
    }

    /**
     * Forwards a day selection to the delegate unchanged; isMap defaults to false, but the footer
     * handler always passes true.
     */
    private fun PushToSelectionDay(date_start_utc: String,
                                   full_day_end: String,
                                   full_day_duration: Int,
                                   distance: String,
                                   isMap: Boolean = false) {

        delegate.SelectWithDates(date_start_utc, full_day_end, full_day_duration, distance, isMap)
    }

    /**
     * Writes the duration into two separate views; either view may be null, and that side is then
     * skipped.
     */
    fun setTimeForView(hourView: TextView?,
                       minuteView: TextView?,
                       time: String) {
        // The duration is read as "HH:mm", so "01:25" shows "01" hours and "25" minutes. If
        // parsing fails, the exception is swallowed and both views are cleared.
        val dateFormat = SimpleDateFormat("HH:mm")
        try {
            val date = dateFormat.parse(time)
            // Both outputs are formatted from the one parsed Date, so they keep two digits. With
            // lenient parsing, "1:5" therefore shows "01" and "05".
            val hoursFormat = SimpleDateFormat("HH")
            val minuteFormat = SimpleDateFormat("mm")
            hourView?.text = hoursFormat.format(date)
            minuteView?.text = minuteFormat.format(date)
        } catch (e: Exception) {
            // Clearing both views on failure stops a recycled row from showing the previous item's
            // duration.
            hourView?.text = ""
            minuteView?.text = ""

        }
    }
}
