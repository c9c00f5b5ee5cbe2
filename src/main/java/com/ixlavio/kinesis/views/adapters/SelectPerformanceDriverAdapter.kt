/*
 * Builds each row of a list of driver performance summaries, showing score, driver name and
 * vehicle registration over backgrounds chosen from the score. A row is inflated only when no
 * recycled view is passed in, and its child views are looked up once and kept in a ViewHolder
 * stored as the row's tag. Every call, for a new or a recycled row, reads that holder and rewrites
 * all text and backgrounds, so nothing from an earlier row survives reuse.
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
import com.ixlavio.kinesis.extensions.fsShow
import com.ixlavio.kinesis.helperclasses.SettingHelper
import com.ixlavio.kinesis.helpermethods.EventScoreToColourObject
import com.ixlavio.kinesis.models.performance.EventSummaryStatistics

class SelectPerformanceDriverAdapter(
    private val mActivity: Activity,
    values: List<EventSummaryStatistics>
) :
    ArrayAdapter<EventSummaryStatistics?>(
        mActivity,
        R.layout.list_select_performance_driver,
        values
    ) {
        val settings = SettingHelper.getInstance()

        override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
            var convertView = convertView

            if (convertView == null) {
                val inflater = mActivity.layoutInflater
                convertView = inflater.inflate(R.layout.list_select_performance_driver, null)
                val holder = ViewHolder()
                holder.score = convertView.findViewById<View>(R.id.driver_select_text_1) as TextView
                holder.driver = convertView.findViewById<View>(R.id.driver_select_text_2) as TextView
                holder.reg = convertView.findViewById<View>(R.id.driver_select_text_3) as TextView
                holder.strong =
                    convertView.findViewById<View>(R.id.event_strong_colour_background) as View
                holder.gradient =
                    convertView.findViewById<View>(R.id.event_gradient_background) as LinearLayout
                holder.score?.fsShow()
                convertView.tag = holder
            }

            // The superclass types elements as nullable, but a null entry throws here, so the list
            // passed in must hold no nulls.
            val item = getItem(position)!!
            // A recycled view is assumed to come from this adapter; a view without a ViewHolder
            // tag would fail this cast.
            val holder = convertView?.tag as ViewHolder
            holder.score?.text = item.driverScore
            holder.driver?.text = item.driverName
            holder.reg?.text = item.vehicleRegistration

            // strongInt is passed to setBackgroundResource and lightInt to getColor, so both are
            // resource ids derived from the score string.
            val colours = EventScoreToColourObject(item.driverScore)
            holder.strong?.setBackgroundResource(colours.strongInt)

            // Context.getColor exists only from API 23, so older devices use the Resources
            // overload for the same id; the gradient runs left to right from the score's light
            // colour to the fixed second stop.
            val colors = intArrayOf(
                if (Build.VERSION.SDK_INT >= 23) context.getColor(colours.lightInt)
                else context.resources.getColor(colours.lightInt),
                -0x1
            )
            // Initialize a new GradientDrawable
            val gd = GradientDrawable(
                GradientDrawable.Orientation.LEFT_RIGHT,
                colors
            )
            holder.gradient?.background = gd
            return convertView
        }

        class ViewHolder {
            var score: TextView? = null
            var driver: TextView? = null
            var reg: TextView? = null
            var strong: View? = null
            var gradient: LinearLayout? = null
        }
    }
