/*
 * Renders each DetailedReportItem as a list row with its formatted date, raw time text, a coloured
 * band, a lock or play icon and a dashcam icon. A row view is inflated only when the list has none
 * to recycle. At that point its child views are looked up once into a ViewHolder kept in the
 * view's tag. Every getView call then reads that holder back and rebinds all fields from the item
 * at that position. Colours come from DriverPerformanceHelper's current palette at bind time, not
 * from the item, so every row bound at the same moment gets the same colours.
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
import com.ixlavio.kinesis.helperclasses.DriverPerformanceHelper
import com.ixlavio.kinesis.helperclasses.SettingHelper
import com.ixlavio.kinesis.helperclasses.TimeAndDateHelper
import com.ixlavio.kinesis.models.performance.DetailedReportItem

/**
 * The layout id passed to the superclass is the same one getView inflates by hand, so the
 * ArrayAdapter's default row creation is never used.
 */
class SelectEventItemAdapter(private val mActivity: Activity, values: List<DetailedReportItem>) : ArrayAdapter<DetailedReportItem>(mActivity, R.layout.list_select_event, values) {
    /**
     * The instance is read once at construction, and `!!` throws a NullPointerException if
     * SettingHelper.instance has not been set by then.
     */
    val settings: SettingHelper = SettingHelper.instance!!

    /**
     * Caches the row's child views so findViewById runs once per inflated row rather than on every
     * bind.
     */
    class ViewHolder {
        var date: TextView? = null
        var time: TextView? = null
        var strong: View? = null
        var gradient: LinearLayout? = null
        var playButton: ImageView? = null
        var dashcamIcon: ImageView? = null
    }


    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        var convertView = convertView

        // Only a fresh inflation fills and stores a holder; a recycled convertView already carries
        // one in its tag, which the cast below depends on.
        if (convertView == null) {
            val layoutInflater = mActivity.layoutInflater
            convertView = layoutInflater.inflate(R.layout.list_select_event, null)
            val holder = ViewHolder()
            holder.date = convertView!!.findViewById<View>(R.id.event_select_text_1) as TextView
            holder.time = convertView.findViewById<View>(R.id.event_select_text_2) as TextView
            if (holder != null) {
                if (holder.time != null) {
                    // Visibility and fsShow are applied only when the row is created, so later
                    // rebinds of a recycled row do not repeat them.
                    holder.time!!.visibility = View.VISIBLE
                }
            }
            holder.strong = convertView.findViewById<View>(R.id.event_strong_colour_background) as View
            holder.gradient = convertView.findViewById<View>(R.id.event_gradient_background) as LinearLayout
            holder.playButton = convertView.findViewById<View>(R.id.play_button) as ImageView
            holder.dashcamIcon = convertView.findViewById<View>(R.id.dascam_icon) as ImageView
            if (holder != null) {
                if (holder.date != null) {
                    holder.date!!.fsShow()
                }
                if (holder.time != null) {
                    holder.time!!.fsShow()
                }
            }
            convertView.tag = holder
        }

        // The `!!` throws if the backing list holds a null at this position.
        val item = getItem(position)!!
        val holder = convertView!!.tag as ViewHolder
        if (holder != null) {
            if (holder.date != null) {
                // Only the date goes through TimeAndDateHelper; the time text is shown exactly as
                // the item holds it.
                holder.date!!.text = TimeAndDateHelper.instance!!.getDateFromReport(item.date_text, mActivity.baseContext)
            }
        }
        if (holder != null) {
            if (holder.time != null) {
                holder.time!!.text = item.time_text
            }
        }

        // The palette is fetched on every bind, so a change to currentColours reaches a row only
        // when that row is next rebound.
        val oldColors = DriverPerformanceHelper.instance!!.currentColours

        if (holder != null) {
            if (holder.strong != null) {
                // Color.parseColor throws IllegalArgumentException if the strong colour string is
                // not a recognised colour format.
                holder.strong!!.setBackgroundColor(Color.parseColor(oldColors.strong))
            }
        }
        // The gradient runs from the light colour on the left to white on the right, and a new
        // drawable is built for each bind.
        val colors = intArrayOf(Color.parseColor(oldColors.light), Color.WHITE)
        val gradient = GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT, colors)

        if (holder != null) {
            if (holder.gradient != null) {
                holder.gradient!!.background = gradient
            }
        }

        // Both branches set the icon, so a recycled row that last showed a private item does not
        // keep its lock image.
        if (item.is_private()) {
            if (holder != null) {
                if (holder.playButton != null) {
                    holder.playButton!!.setImageResource(R.drawable.lock)
                }
            }
        } else {
            if (holder != null) {
                if (holder.playButton != null) {
                    holder.playButton!!.setImageResource(R.drawable.play_button)
                }
            }
        }

        if (holder.dashcamIcon != null) {
            // Only an exactly empty video_url hides the icon; GONE also frees its layout space,
            // which INVISIBLE would not.
            holder.dashcamIcon!!.visibility = if (item.video_url == "") View.GONE else View.VISIBLE
        }

        return convertView
    }

}
