/*
 * Builds each row of a speed-excess breakdown list, showing a label with its speed unit, a bold
 * event count, a play button and two backgrounds whose colours come from each item's own colour
 * strings. A row is inflated only when no recycled view is passed in, and its child views are
 * cached in a ViewHolder stored as its tag. The bold typeface and visibility are set only at
 * inflation and stay on recycled rows. Text, button alpha and colours are rewritten on every call.
 */
package com.ixlavio.kinesis.views.adapters

import android.app.Activity
import android.graphics.Color
import android.graphics.Typeface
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

class SelectSpeedExcessAdapter(
    private val mActivity: Activity,
    values: List<DetailedReportEventBreakdowns>
) :
    ArrayAdapter<DetailedReportEventBreakdowns?>(
        mActivity,
        R.layout.list_select_event,
        values
    ) {
        val settings = SettingHelper.getInstance()

        override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
            var convertView = convertView
            if (convertView == null) {
                val inflater = mActivity.layoutInflater
                convertView = inflater.inflate(R.layout.list_select_event, null)
                val holder = ViewHolder()
                holder.severity =
                    convertView.findViewById<View>(R.id.event_select_text_1) as TextView
                holder.events = convertView.findViewById<View>(R.id.event_select_text_2) as TextView
                holder.events?.visibility = View.VISIBLE
                holder.events?.setTypeface(null, Typeface.BOLD)
                holder.strong =
                    convertView.findViewById<View>(R.id.event_strong_colour_background) as View
                holder.gradient =
                    convertView.findViewById<View>(R.id.event_gradient_background) as LinearLayout
                holder.playButton =
                    convertView.findViewById<View>(R.id.play_button) as ImageView

                holder.severity?.fsShow()

                holder.events?.fsShow()
                convertView.tag = holder
            }

            val item = getItem(position)!!
            val holder = convertView?.tag as ViewHolder



            var text = item.display_text

            // Every case-sensitive "Over" in the display text is replaced by the localised string,
            // so "Over 10" becomes that string followed by " 10"; the unit is appended after a
            // space on the next line.
            text = text.replace("Over", context.getString(R.string.over))


            holder.severity?.text = "$text ${item.speed_unit}"
            holder.events?.text = item.number_of_events

            // "0", "-" and "00:00" all count as no events. The button is made fully transparent
            // rather than removed, so it keeps its space in the row. Both branches set alpha
            // because a recycled row keeps the previous row's value.
            if (item.number_of_events == "0" || item.number_of_events == "-" || item.number_of_events == "00:00") {
                holder.playButton?.alpha = 0f
            } else {
                holder.playButton?.alpha = 1f
            }

            // Color.parseColor throws IllegalArgumentException for a string it cannot parse, so
            // both strong and light must be valid colour strings such as #RRGGBB.
            holder.strong?.setBackgroundColor(Color.parseColor(item.displayColours.strong))

            val colors = intArrayOf(
                Color.parseColor(item.displayColours.light),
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
            var severity: TextView? = null
            var events: TextView? = null
            var strong: View? = null
            var gradient: LinearLayout? = null
            var playButton: ImageView? = null
        }
    }
