/*
 * Renders each DetailedReportEventBreakdowns entry as a row showing a severity label, the event
 * count, a coloured band and a play button. The play button is dimmed when the count means no
 * events. It uses the same holder pattern: child views are looked up only on fresh inflation and
 * are rebound from the item on every call. The label is picked by a case-insensitive match of
 * severity_level against low, medium and high. When none matches, it falls back to MapHelper's
 * text for the first contained event's severity. If there are no events, it falls back to a blank
 * string. Colours come from each item's own displayColours, so rows can differ.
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
import com.ixlavio.kinesis.helperclasses.MapHelper
import com.ixlavio.kinesis.helperclasses.SettingHelper
import com.ixlavio.kinesis.models.performance.DetailedReportEventBreakdowns
import com.ixlavio.kinesis.models.performance.DetailedReportItem

/**
 * Rows are inflated from list_select_severity's own layout id, which is also the one handed to the
 * superclass.
 */
class SelectEventSeverityAdapter(private val mActivity: Activity, values: ArrayList<DetailedReportEventBreakdowns>) : ArrayAdapter<DetailedReportEventBreakdowns>(mActivity, R.layout.list_select_event_severity, values) {
    val settings: SettingHelper = SettingHelper.instance!!

    /**
     * Holds the row's child views so they are found once per inflated row.
     */
    class ViewHolder {
        var severity: TextView? = null
        var events: TextView? = null
        var strong: View? = null
        var gradient: LinearLayout? = null
        var playButton: ImageView? = null
    }


    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        var convertView = convertView

        if (convertView == null) {
            val layoutInflater = mActivity.layoutInflater
            convertView = layoutInflater.inflate(R.layout.list_select_event_severity, null)
            val holder = ViewHolder()
            holder.severity = convertView.findViewById<View>(R.id.event_select_text_1) as TextView
            holder.events = convertView.findViewById<View>(R.id.event_select_text_2) as TextView
            if (holder != null) {
                if (holder.events != null) {
                    // The count view is made visible only at creation; rebinds never change its
                    // visibility.
                    holder.events!!.visibility = View.VISIBLE
                }
            }
            holder.strong = convertView.findViewById<View>(R.id.event_strong_colour_background) as View
            holder.gradient = convertView.findViewById<View>(R.id.event_gradient_background) as LinearLayout
            holder.playButton = convertView.findViewById<View>(R.id.play_button) as ImageView
            if (holder != null) {
                if (holder.severity != null) {
                    holder.severity!!.fsShow()
                }
                if (holder.events != null) {
                    holder.events!!.fsShow()
                }
            }
            convertView.tag = holder
        }

        val item = getItem(position)!!
        val holder = convertView!!.tag as ViewHolder

        // A string resource id, not text; it stays blank when the level is unrecognised and the
        // breakdown has no events.
        var severityID = R.string.blank

        // Matching ignores case, so a level of "HIGH" or "High" still reaches the wrd_high branch.
        if (item.severity_level.equals("low", true)) {
            severityID = R.string.wrd_low
        } else if (item.severity_level.equals("medium", true)) {
            severityID = R.string.wrd_medium
        } else if (item.severity_level.equals("high", true)) {
            severityID = R.string.wrd_high
        } else {
            // Unknown level: fall back to the severity of the first event in the breakdown
            if (item.items.size > 0) {
                // The `!!` throws on a null first element, and the cast throws ClassCastException
                // if that element is not a DetailedReportItem.
                val temp = item.items[0]!! as DetailedReportItem

                severityID = MapHelper.instance!!.findTextForSeverity(temp.severity_level)
            }
        }

        if (holder != null) {
            if (holder.severity != null) {
                // setText with an Int resolves the resource id to its string in the view's
                // resources.
                holder.severity!!.setText(severityID)
            }
        }
        if (holder != null) {
            if (holder.events != null) {
                // number_of_events is a string and is shown unchanged, so it may hold a count or a
                // time such as "00:00".
                holder.events!!.text = item.number_of_events
            }
        }
        // The values "0", "-" and "00:00" all count as empty and halve the button's opacity, while
        // a value such as "3" keeps it fully opaque. Both branches set alpha so a recycled row is
        // reset.
        if (item.number_of_events.equals("0") || item.number_of_events.equals("-") || item.number_of_events == "00:00") {
            if (holder != null) {
                if (holder.playButton != null) {
                    holder.playButton!!.alpha = 0.5f
                }
            }
        } else {
            if (holder != null) {
                if (holder.playButton != null) {
                    holder.playButton!!.alpha = 1f
                }
            }
        }
        if (holder != null) {
            if (holder.strong != null) {
                // Color.parseColor throws IllegalArgumentException on a colour string it cannot
                // parse.
                holder.strong!!.setBackgroundColor(Color.parseColor(item.displayColours.strong))
            }
        }
        // Builds a new left-to-right gradient from the item's light colour to white on each bind.
        val colors = intArrayOf(Color.parseColor(item.displayColours.light), Color.WHITE)
        val gradient = GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT, colors)

        if (holder != null) {
            if (holder.gradient != null) {
                holder.gradient!!.background = gradient
            }
        }


        return convertView
    }

}
