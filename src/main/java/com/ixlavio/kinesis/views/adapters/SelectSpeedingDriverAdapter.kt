/*
 * Binds each driver's speeding statistics to a row of the list_select_performance_driver layout.
 * The row shows the score, the driver name and the vehicle registration. Rows are inflated once
 * and reused through a ViewHolder kept in the view tag. Unlike the severity adapter, this one
 * takes its colours from EventScoreToColourObject(speedingScore) as resource IDs, not as hex
 * strings. Every bind logs the driver's name and score through LoggingService.
 */
package com.ixlavio.kinesis.views.adapters

import android.app.Activity
import android.graphics.drawable.GradientDrawable
import android.os.Build
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.LinearLayout
import android.widget.TextView
import com.ixlavio.kinesis.R
import com.ixlavio.kinesis.common.LoggingService
import com.ixlavio.kinesis.extensions.fsShow
import com.ixlavio.kinesis.helperclasses.SettingHelper
import com.ixlavio.kinesis.helpermethods.EventScoreToColourObject
import com.ixlavio.kinesis.models.performance.EventSummaryStatistics

/** List items of drivers with their speeding scores  */
class SelectSpeedingDriverAdapter(private val mActivity: Activity, values: List<EventSummaryStatistics>) : ArrayAdapter<EventSummaryStatistics>(mActivity, R.layout.list_select_performance_driver, values) {
    val settings : SettingHelper = SettingHelper.getInstance()
    /**
     * Caches the row's child views so that recycled rows skip the findViewById lookups.
     */
    internal class ViewHolder {
        var score: TextView? = null
        var driver: TextView? = null
        var reg: TextView? = null
        var strong: View? = null
        var gradient: LinearLayout? = null
    }

    /**
     * The return type is non-null, and the recycled or newly inflated view is always returned.
     */
    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        var updatedConvertView = convertView
        if (updatedConvertView == null) {
            val inflater = mActivity.layoutInflater
            updatedConvertView = inflater.inflate(R.layout.list_select_performance_driver, null)
            val holder = ViewHolder()
            holder.score = updatedConvertView.findViewById<View>(R.id.driver_select_text_1) as TextView
            holder.driver = updatedConvertView.findViewById<View>(R.id.driver_select_text_2) as TextView
            holder.reg = updatedConvertView.findViewById<View>(R.id.driver_select_text_3) as TextView
            holder.strong = updatedConvertView.findViewById<View>(R.id.event_strong_colour_background) as View
            holder.gradient = updatedConvertView.findViewById<View>(R.id.event_gradient_background) as LinearLayout
            holder.score?.fsShow()
            updatedConvertView.tag = holder
        }
        val driver = getItem(position)!!
        val holder = updatedConvertView?.tag as ViewHolder
        // This runs on every bind, so scrolling logs the same driver again each time its row is
        // rebound.
        LoggingService.sharedService.Log("Speeding for ${driver.driverName} = ${driver.speedingScore}")
        // Scores outside 0..100 are shown as "-"
        if (driver.speedingScore<0 || driver.speedingScore>100) holder.score?.text = "-" else holder.score?.text = driver.speedingScore.toString()
        holder.driver?.text = driver.driverName
        holder.reg?.text = driver.vehicleRegistration
        // The colours always come from the raw score, even when it is out of range; a score of 101
        // shows "-" but is still passed here as 101.
        val colours =  EventScoreToColourObject(driver.speedingScore)
        // strongInt is used as a drawable or colour resource ID, not as a colour value.
        holder.strong?.setBackgroundResource(colours.strongInt)
        // Context.getColor(int) exists only from API 23 (M), so older devices fall back to
        // Resources.getColor.
        val lightHex = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) context.getColor(colours.lightInt) else context.resources.getColor(colours.lightInt)
        // The value -1 is opaque white (0xFFFFFFFF), which forms the right-hand end of the
        // gradient.
        val color2 = -1
        val gradientColors = intArrayOf(lightHex, color2)
        val gradientDrawable = GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT, gradientColors)
        holder.gradient?.background = gradientDrawable
        return updatedConvertView
    }


}
