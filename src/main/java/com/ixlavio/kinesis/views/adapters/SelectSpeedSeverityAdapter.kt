/*
 * Binds each speeding-severity breakdown to a row of the list_select_speeding_event layout. The
 * row shows the display text, the event count and the speed unit. getView inflates a row only when
 * no recycled view is supplied, and it keeps the row's child views in a ViewHolder stored as the
 * view tag. On every call it rebinds all the values from the item at that position. The row
 * colours are parsed from the item's own hex strings: a solid strong colour and a light-to-white
 * horizontal gradient.
 */
package com.ixlavio.kinesis.views.adapters

import android.app.Activity
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.ixlavio.kinesis.R
import com.ixlavio.kinesis.extensions.fsShow
import com.ixlavio.kinesis.helperclasses.SettingHelper
import com.ixlavio.kinesis.models.performance.DetailedReportEventBreakdowns

/** List items of Speeding Event information  */
class SelectSpeedSeverityAdapter(private val mActivity: Activity, values: List<DetailedReportEventBreakdowns>) : ArrayAdapter<DetailedReportEventBreakdowns>(mActivity, R.layout.list_select_speeding_event, values) {
    val settings : SettingHelper = SettingHelper.getInstance()
    /**
     * Holds the child views found once at inflation, so a recycled row can be rebound without
     * calling findViewById again.
     */
    internal class ViewHolder {
        var severity: TextView? = null
        var events: TextView? = null
        var measure : TextView? = null
        var strong: View? = null
        var gradient: LinearLayout? = null
        var playButton: ImageView?=null
    }

    /**
     * Returns either a recycled row or a new one, always rebound to the item at position.
     */
    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View? {
        var updatedConvertView : View? = convertView
        if (updatedConvertView == null) {
            val inflater = mActivity.layoutInflater
            // The layout is inflated with a null parent, so its root layout params are not
            // resolved against the list.
            updatedConvertView = inflater.inflate(R.layout.list_select_speeding_event, null)
            val holder = ViewHolder()
            holder.severity = updatedConvertView.findViewById<View>(R.id.event_select_text_1) as TextView
            holder.events = updatedConvertView.findViewById<View>(R.id.event_select_text_2) as TextView
            holder.strong = updatedConvertView.findViewById<View>(R.id.event_strong_colour_background) as View
            holder.gradient = updatedConvertView.findViewById<View>(R.id.event_gradient_background) as LinearLayout
            holder.measure = updatedConvertView.findViewById<View>(R.id.speed_measure) as TextView
            holder.playButton = updatedConvertView.findViewById<View>(R.id.play_button) as ImageView
            holder.severity?.fsShow()
            holder.events?.fsShow()
            holder.measure?.fsShow()
            holder.playButton?.fsShow()
            // Storing the holder as the tag is what lets a recycled convertView be rebound by the
            // tag cast below.
            updatedConvertView.tag = holder
        }
        // The not-null assertion throws if the adapter holds a null item at this position.
        val driver = getItem(position)!!
        val holder = updatedConvertView?.tag as ViewHolder
        holder.severity?.text = driver.display_text
        holder.events?.text = driver.number_of_events
        // Dim the play button when there are no events to play
        if (driver.number_of_events == "0" || driver.number_of_events == "-") holder.playButton?.alpha = 0.5F else holder.playButton?.alpha = 1F
        // Color.parseColor throws IllegalArgumentException if the strong colour string cannot be
        // parsed, for example if it is empty.
        holder.strong?.setBackgroundColor(Color.parseColor(driver.displayColours.strong))
        holder.measure?.text = driver.speed_unit
        val hex = driver.displayColours.light
        // As an ARGB int, -1 is 0xFFFFFFFF, which is opaque white.
        val color2 = -1
        val gradientColors = intArrayOf(Color.parseColor(hex), color2)
        // The gradient runs from the item's light colour on the left to white on the right.
        val gradientDrawable = GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT, gradientColors)
        holder.gradient?.background = gradientDrawable
        return updatedConvertView
    }


}
