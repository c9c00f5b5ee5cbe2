package com.ixlavio.kinesis.views.adapters

import android.app.Activity
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.os.Build
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.ixlavio.kinesis.R
import com.ixlavio.kinesis.extensions.fsShow
import com.ixlavio.kinesis.helperclasses.SettingHelper
import com.ixlavio.kinesis.models.performance.DetailedReportItem

// Creates an adapter to populate the idling events list
class SelectIdlingItemAdapter(private val mActivity: Activity,  // Activity
                              values: List<DetailedReportItem>) : ArrayAdapter<DetailedReportItem>(mActivity, R.layout.list_select_idling_event, values) {
    val settings: SettingHelper
    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {

        // Check to see if the convertView exists, if it does not, inflate an sxisting layout and assign the views
        var view = convertView
        if (view == null)
        {
            // A new row is inflated only when there is no recycled view to reuse. Otherwise the
            // views found here are reached through the holder stored in the tag.
            view = mActivity.layoutInflater.inflate(R.layout.list_select_idling_event, null)

            // We want to maintain a static cache of view objects so we do not have to constantly find
            // these objects
            val viewHolder = ViewHolder()
            viewHolder.date = view.findViewById<View>(R.id.event_select_text_1) as TextView
            viewHolder.date?.fsShow()
            viewHolder.time = view.findViewById<View>(R.id.event_select_text_2) as TextView
            viewHolder.time?.fsShow()
            viewHolder.strong = view.findViewById<View>(R.id.event_strong_colour_background) as View
            viewHolder.gradient = view.findViewById<View>(R.id.event_gradient_background) as LinearLayout
            viewHolder.playButton = view.findViewById<View>(R.id.play_button) as ImageView
            // The cast at the tag read below assumes that every view passed back as convertView
            // was built in this branch and carries a ViewHolder.
            view.tag = viewHolder

            // Store the viewHolder within the view for use later
        }
        // Get the current feed item from the array where we previously stored it
        val item = getItem(position)!!

        // Static variableHolder views can be repopulated from the ViewHolder object
        var holder = view!!.tag as ViewHolder
        // Date and time share the first text view, joined by one space. The second text view shows
        // idle_time.
        holder.date?.text = item.date_text + " " + item.time_text
        holder.time?.text = item.idle_time

        // Set the strong background for the left hand side
            holder.strong?.setBackgroundResource(R.color.idle_strong)

        // And the gradient background for the right hand side
            val colour: Int
            // The one-argument getColor is deprecated from API 23, and the overload taking a theme
            // only exists from 23, so older devices must use the first call.
            colour = if (Build.VERSION.SDK_INT < 23) {
                context.resources.getColor(R.color.idle_light)
            } else {
                context.resources.getColor(R.color.idle_light, null)
            }
            // This makes a left-to-right fade from idle_light to plain white.
            val colors = intArrayOf(colour, Color.WHITE)
            val gradient  = GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT, colors)
            // A new drawable is built on every bind, so rows never share one gradient instance.
            holder.gradient?.background = gradient

        // Both branches set an image, so a recycled row never keeps the icon of the item it showed
        // before.
        if (item.is_private)
            holder.playButton?.setImageResource(R.drawable.lock)
        else
            holder.playButton?.setImageResource(R.drawable.play_button)

        return view
    }

    // This is a 'static cache' for the views in a row. Means we do not need to rename views etc. every time a
    // row is 'recycled'.

    class ViewHolder
    {
         var date: TextView? = null
         var time: TextView? = null
         var strong: View? = null
         var gradient: LinearLayout? = null
         var playButton: ImageView? = null
    }

    init {

        // Get a record of the settings
        settings = SettingHelper.getInstance()
    }
}
