/*
 * Lists one row per driver history summary, showing the vehicle registration, journey count and
 * driver name. Each row also shows a video count that VideoHelper reports for the summary's
 * service_id. Rows are recycled through a ViewHolder kept in the view's tag. Each bind recomputes
 * the count and picks either a playable style or a greyed style from the summary's distance
 * string.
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
import com.ixlavio.kinesis.helperclasses.SettingHelper
import com.ixlavio.kinesis.helperclasses.VideoHelper
import com.ixlavio.kinesis.models.journeyhistorys.HistorySummary

class SelectDriverJourneysVideosAdapter(
    private val mActivity: Activity,
    values: List<HistorySummary>
) :
    ArrayAdapter<HistorySummary>(mActivity, R.layout.list_select_journey_history_driver,values) {

    val settings = SettingHelper.instance
    var videoHelper = VideoHelper.instance

    class ViewHolder {
        var journeyReg: TextView? = null
        var journeyNumber: TextView? = null
        var videoCount: TextView? = null
        var journeyDetail: TextView? = null
        var heightView: View? = null
        var backView: LinearLayout? = null
        var playButton: ImageView? = null
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        var convertView = convertView
        if (convertView == null) {
            val layoutInflater =
                mActivity.layoutInflater
            convertView = layoutInflater.inflate(R.layout.list_select_event_video_driver, null)
            val holder =
                ViewHolder()
            holder.journeyNumber = convertView.findViewById(R.id.numberofjourneys)
            holder.journeyReg = convertView.findViewById(R.id.reg_number)
            holder.journeyDetail = convertView.findViewById(R.id.journey_detail)
            holder.videoCount = convertView.findViewById(R.id.videos_count)
            holder.heightView = convertView.findViewById(R.id.driver_strong_colour_background)
            holder.backView = convertView.findViewById(R.id.driver_light_colour_background)
            holder.playButton = convertView.findViewById(R.id.play_button)
            convertView.tag = holder
        }
        val appDetail: HistorySummary = getItem(position)!!
        // Fetched on every bind, so the count shown reflects VideoHelper at the moment the row is
        // drawn.
        val count: Int = videoHelper.getVideoCount(appDetail.service_id)
        val holder = convertView?.tag as ViewHolder

        holder.journeyReg?.text = appDetail.vehicle_registration.toString()
        holder.journeyNumber?.text = appDetail.no_journeys
        holder.videoCount?.text = count.toString()
        holder.journeyDetail?.text = appDetail.driver_name.toString()
        // Entries without a distance cannot be played back and are greyed out
        if (appDetail.distance.isEmpty() || appDetail.distance == "0.0" || appDetail.distance == "0") {
            // INVISIBLE rather than GONE keeps the button's space, so greyed and playable rows
            // share the same layout.
            holder.playButton?.visibility = View.INVISIBLE
            holder.heightView?.setBackgroundResource(R.color.strong_grey)
            holder.backView?.setBackgroundResource(R.drawable.gradient_grey_transparent)
        } else {
            // Every field is reset in this branch too, since a recycled view may arrive still
            // greyed from an earlier row.
            holder.playButton?.visibility = View.VISIBLE
            holder.heightView?.setBackgroundResource(R.color.jh_gradient_strong)
            holder.backView?.setBackgroundResource(R.drawable.jh_gradient)
        }
        return convertView
    }

}
