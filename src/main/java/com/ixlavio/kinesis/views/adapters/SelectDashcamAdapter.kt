/*
 * Renders a day-grouped list of Dashcam clips, each row showing the clip number, time and address,
 * with rows recycled through a ViewHolder kept in the view's tag. A row shows a date header only
 * when its day differs from the previous item's day. The list must therefore already be ordered
 * with each day's clips next to each other. The header's clip count comes from the shared
 * VideoHelper per-day index. A helper splits an HH:mm string into hour and minute views, and a
 * private method forwards a date selection to the delegate.
 */
package com.ixlavio.kinesis.views.adapters

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.ixlavio.kinesis.R
import com.ixlavio.kinesis.common.LoggingService
import com.ixlavio.kinesis.helperclasses.CoreVehicleDriverHelper
import com.ixlavio.kinesis.helperclasses.SettingHelper
import com.ixlavio.kinesis.helperclasses.TimeAndDateHelper
import com.ixlavio.kinesis.helperclasses.VideoHelper
import com.ixlavio.kinesis.interfaces.JourneyHistorySelectionInterface
import com.ixlavio.kinesis.models.Dashcam

import java.text.SimpleDateFormat

class SelectDashcamAdapter(
    private val mActivity: Activity,
    values: List<Dashcam>,
    private val delegate: JourneyHistorySelectionInterface
) :
    ArrayAdapter<Dashcam>(mActivity, R.layout.list_select_individual_dashcam, values) {
    val settings = SettingHelper.instance
    /**
     * Shared singleton whose indexOfVideos map supplies the per-day clip counts for the headers.
     */
    val videos: VideoHelper = VideoHelper.instance

    class ViewHolder {
        var header: LinearLayout? = null
        var headerDate: TextView? = null
        var headerJourneys: TextView? = null
        var eventNumber: TextView? = null
        var todayHeader: TextView? = null
        var heightView: View? = null
        var backView: LinearLayout? = null
        var eventImage: ImageView? = null
        var journeyPlay: ImageView? = null
        var footageTime: TextView? = null
        var footageAddress: TextView? = null
    }

    override fun getView(position: Int, convertView1: View?, parent: ViewGroup): View {
        var convertView = convertView1
        if (convertView == null) {
            val layoutInflater =
                mActivity.layoutInflater
            convertView = layoutInflater.inflate(R.layout.list_select_individual_dashcam, null)
            val holder = ViewHolder()
            holder.heightView = convertView.findViewById(R.id.journey_strong_colour_background)
            holder.backView = convertView.findViewById(R.id.journey_gradient_background)
            holder.header = convertView.findViewById(R.id.journey_detail_header)
            holder.headerDate = convertView.findViewById(R.id.journey_detail_header_date)
            holder.headerJourneys = convertView.findViewById(R.id.journey_detail_header_journeys)
            holder.eventNumber = convertView.findViewById(R.id.trip_number)
            holder.todayHeader = convertView.findViewById(R.id.today_title)
            holder.journeyPlay = convertView!!.findViewById(R.id.journey_play_button)
            holder.footageAddress = convertView.findViewById(R.id.dashcam_address)
            holder.footageTime = convertView.findViewById(R.id.dashcam_time)
            convertView.tag = holder
        }
        var appDetail: Dashcam = getItem(position)!!
        val holder = convertView?.tag as ViewHolder

        // This day string is compared with the previous row's day, shown in the header and used as
        // the key into indexOfVideos, so all three depend on the format getDateFromJourneyDate
        // produces.
        val thisDay = TimeAndDateHelper.instance.getDateFromJourneyDate(
            appDetail.start,
            mActivity
        )
        var lastDay: String? = ""
        // The first row has no predecessor, so lastDay keeps its initial value, and only later
        // rows compare against a real day. For days A, A, B, rows 0 and 2 show a header and row 1
        // hides it.
        if (position > 0) {
            LoggingService.sharedService.Log("Looking at last position")
            var lastAppDetail: Dashcam = getItem(position - 1)!!
            lastDay = TimeAndDateHelper.instance.getDateFromJourneyDate(
                lastAppDetail.start,
                mActivity
            )
        }
        LoggingService.sharedService.Log(
            "This Day: " + thisDay + " - Last Day: " + lastDay + " - Position: " + position
        )
        // The date header is shown only on the first item of each day
        if (thisDay == lastDay) {
            // Both branches set visibility because a recycled row may still carry the header state
            // of the row it last showed.
            holder.header?.visibility = View.GONE
        } else {
            holder.header?.visibility = View.VISIBLE
            holder.headerDate?.text = thisDay
            // The lookup matches only a key equal to thisDay, and the result is cast to a nullable
            // Int before being put into the header text.
            val journeys = videos.indexOfVideos[thisDay] as Int?
        holder.headerJourneys?.text = "- $journeys ${mActivity.getString(R.string.journeys)}"

        // Flags the header as today's when the row's day string equals the current date in the
        // same helper format.
        if (thisDay == TimeAndDateHelper.instance.getTodaysDate(mActivity)) {
                holder.todayHeader?.visibility = View.VISIBLE
            } else {
                holder.todayHeader?.visibility = View.GONE
            }
        }


        holder.heightView?.setBackgroundResource(R.color.jh_gradient_strong)
        holder.backView?.setBackgroundResource(R.drawable.jh_gradient)
        holder.eventNumber?.text = appDetail.dashcamNumber.toString()
        holder.footageTime?.text = appDetail.time
        holder.footageAddress?.text = appDetail.address

        if(CoreVehicleDriverHelper.instance.GetCurrentCustomer()?.is_kinesis_core_customer() == true){

        }


        LoggingService.sharedService.Log("Start Time: " + appDetail.time)


        return convertView

    }

    private fun PushToSelectionDay(
        start: String,
        end: String,
        duration: Int,
        distance: String,
        isLiveMapReplay: Boolean
    ) {
        // Passes the chosen range, duration, distance and replay flag unchanged to the delegate
        // given in the constructor.
        delegate.SelectWithDates(start, end, duration, distance, isLiveMapReplay)
    }

    fun setTimeForView(
        startHourTV: TextView?,
        startMinTV: TextView?,
        time: String
    ) {
        // Parses the whole time as HH:mm, then formats the same Date twice so each view gets its
        // half. For 14:05 the hour view shows 14 and the minute view shows 05.
        val format = SimpleDateFormat("HH:mm")
        try {
            val output = format.parse(time)
            val hh = SimpleDateFormat("HH")
            val mm = SimpleDateFormat("mm")
            startHourTV?.text = hh.format(output)
            startMinTV?.text = mm.format(output)
        } catch (e: Exception) {
            // An unparseable time leaves the views unchanged
        }
    }
}
