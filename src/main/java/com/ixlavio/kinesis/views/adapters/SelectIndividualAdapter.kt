package com.ixlavio.kinesis.views.adapters

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.TextView
import com.ixlavio.kinesis.R
import com.ixlavio.kinesis.helperclasses.SettingHelper
import com.ixlavio.kinesis.helperclasses.VideoHelper
import com.ixlavio.kinesis.models.filtercontainers.FilterDriver

// Creates an adapter to populate the individuals list
class SelectIndividualAdapter(  // Activity
        private val mActivity: Activity, values: List<FilterDriver>) : ArrayAdapter<FilterDriver>(mActivity, R.layout.list_select_individuals, values) {
    val settings: SettingHelper
    val videoHelper: VideoHelper
    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {

        // Check to see if the convertView exists, if it does not, inflate an sxisting layout and assign the views
        var view = convertView
        if (view == null)
        {
            view = mActivity.layoutInflater.inflate(R.layout.list_select_individuals, null)

            // We want to maintain a static cache of view objects so we do not have to constantly find
            // these objects
            val viewHolder = ViewHolder()
            viewHolder.registration = view.findViewById<View>(R.id.registration) as TextView
            viewHolder.driver = view.findViewById<View>(R.id.driver) as TextView
            viewHolder.selected = view.findViewById<View>(R.id.selected) as CheckBox
            viewHolder.dashcam = view.findViewById<View>(R.id.dashcam_video_icon) as ImageView
            view.tag = viewHolder

            // Store the viewHolder within the view for use later
        }
        // Get the current feed item from the array where we previously stored it
        val item = getItem(position)!!

        // Static variableHolder views can be repopulated from the ViewHolder object
        var holder = view!!.tag as ViewHolder
        holder.registration?.text = item.registration
        holder.registration?.tag = position
        // The dashcam icon shows if hasDashcams holds serviceID or driverID as a key. If data or
        // items is null, the check is not true and the icon is hidden.
        holder.driver?.text = item.driverName
        // Show the dashcam icon when either the service or the driver has a dashcam
        holder.dashcam?.visibility = if (videoHelper.hasDashcams.data?.items?.keys?.contains(item.serviceID) == true) View.VISIBLE else
            if (videoHelper.hasDashcams.data?.items?.keys?.contains(item.driverID) == true) View.VISIBLE else View.GONE
        // The position is written into the tags on every bind because a recycled view may now
        // stand for a different row. Click handlers can read the tag to find the item.
        holder.driver?.tag = position
        holder.selected?.tag = position
        // The check state is always reset from the item, so a reused row cannot carry over a
        // previous row's tick.
        holder.selected?.setChecked(item.selected)
        return view
    }

    // This is a 'static cache' for the views in a row. Means we do not need to rename views etc. every time a
    // row is 'recycled'.
    class ViewHolder
    {
        var registration: TextView? = null
        var driver: TextView? = null
        var dashcam: ImageView? = null
        var selected: CheckBox? = null
    }

    init {
        this.settings = SettingHelper.getInstance()
        // hasDashcams is read at bind time, so each row reflects its state when drawn, not when
        // the adapter was made.
        videoHelper = VideoHelper.getInstance()
    }
}
