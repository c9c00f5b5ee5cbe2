/*
 * Builds each row of a list of individual speeding events, showing the speed limit, the measured
 * speed with its unit, a formatted date, the time, and a play or lock icon. Child views are looked
 * up once for each inflated row and kept in a ViewHolder tagged onto it. Each getView call then
 * overwrites every field, so a recycled row shows only the current item. Both background colours
 * are read from DriverPerformanceHelper's current colours, not from the item, so every row bound
 * at the same moment gets the same colours.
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

class SelectSpeedItemAdapter(
    private val mActivity: Activity,
    values: List<DetailedReportItem>
) :
    ArrayAdapter<DetailedReportItem?>(
        mActivity,
        R.layout.list_select_speeding_event,
        values
    ) {
        val settings = SettingHelper.getInstance()

        override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
            var convertView = convertView
            if (convertView == null) {
                val inflater = mActivity.layoutInflater
                convertView = inflater.inflate(R.layout.list_select_speeding_event, null)
                val holder = ViewHolder()
                holder.limit = convertView.findViewById<View>(R.id.event_select_text_1) as TextView
                holder.time = convertView.findViewById<View>(R.id.event_select_text_2) as TextView
                holder.time?.visibility = View.VISIBLE
                holder.strong =
                    convertView.findViewById<View>(R.id.event_strong_colour_background) as View
                holder.gradient =
                    convertView.findViewById<View>(R.id.event_gradient_background) as LinearLayout

                holder.measure = convertView.findViewById<View>(R.id.speed_measure) as TextView
                holder.playButton = convertView.findViewById<View>(R.id.play_button) as ImageView

                holder.date = convertView.findViewById<View>(R.id.event_date) as TextView

                holder.date?.fsShow()
                holder.time?.fsShow()
                holder.limit?.fsShow()
                holder.measure?.fsShow()
                holder.playButton?.fsShow()

                convertView.tag = holder
            }

            // A null element throws here, and a recycled view without a ViewHolder tag fails the
            // cast on the next line.
            val item = getItem(position)!!
            val holder = convertView?.tag as ViewHolder
            holder.limit?.text = item.speed_limit
            // For example, speed "72" with unit "km/h" displays as "72 km/h".
            holder.measure?.text = "${item.speed} ${item.speed_unit}"
            // TimeAndDateHelper turns the raw date_text into display text, using the activity's
            // base context.
            holder.date?.text = TimeAndDateHelper.getInstance()
                .getDateFromReport(item.date_text, mActivity.baseContext)
            holder.time?.text = item.time_text
            // The colours are read again at every bind. If currentColours changes, rows bound
            // afterwards show the new colours, while rows already drawn keep the old ones until
            // they are bound again.
            val currentColours = DriverPerformanceHelper.getInstance().currentColours
            holder.strong?.setBackgroundColor(Color.parseColor(currentColours.strong))

            val colors = intArrayOf(
                Color.parseColor(currentColours.light),
                -0x1
            )
            // Initialize a new GradientDrawable
            val gd = GradientDrawable(
                GradientDrawable.Orientation.LEFT_RIGHT,
                colors
            )
            holder.gradient?.background = gd

            // Private events get the lock icon and all others get the play icon. Both branches set
            // an image, so a recycled row never keeps the icon of the previous item.
            if (item.is_private) {
                holder.playButton?.setImageResource(R.drawable.lock)
            } else {
                holder.playButton?.setImageResource(R.drawable.play_button)
            }
            return convertView
        }

        class ViewHolder {
            var limit: TextView? = null
            var date: TextView? = null
            var time: TextView? = null
            var strong: View? = null
            var gradient: LinearLayout? = null
            var measure: TextView? = null
            var playButton: ImageView? = null
        }
    }
