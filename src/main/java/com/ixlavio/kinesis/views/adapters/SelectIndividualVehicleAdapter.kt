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
class SelectIndividualVehicleAdapter(  // Activity
        private val mActivity: Activity, values: List<FilterDriver>) : ArrayAdapter<FilterDriver>(mActivity, R.layout.list_select_individuals, values) {
    val settings: SettingHelper
    val videoHelper: VideoHelper
    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {

        // Check to see if the convertView exists, if it does not, inflate an sxisting layout and assign the views
        var view = convertView
        if (view == null)
        {
            // This uses the same layout as SelectIndividualAdapter, but the two text fields are
            // filled the other way round below.
            view = mActivity.layoutInflater.inflate(R.layout.list_select_individuals, null)

            // We want to maintain a static cache of view objects so we do not have to constantly find
            // these objects
            val viewHolder = ViewHolder()

            viewHolder.driver = view.findViewById<View>(R.id.driver) as TextView
            viewHolder.registration = view.findViewById<View>(R.id.registration) as TextView
            viewHolder.selected = view.findViewById<View>(R.id.selected) as CheckBox
            viewHolder.dashcam =  view.findViewById<View>(R.id.dashcam_video_icon) as ImageView

            view.tag = viewHolder

            // Store the viewHolder within the view for use later
        }

        // Get the current feed item from the array where we previously stored it
        val item = getItem(position)!!

        // Static variableHolder views can be repopulated from the ViewHolder object
        val holder = view!!.tag as ViewHolder

        // The view with id registration shows the driver name, and the view with id driver shows
        // the registration.
        holder.registration?.text = item.driverName
        // Tags are refreshed on every bind because a recycled view may now stand for a different
        // position. Handlers can map a tapped view back to its item this way.
        holder.registration?.tag = position

        holder.driver?.text = item.registration
        holder.driver?.tag = position

        holder.selected?.tag = position
        // Show the dashcam icon when either the service or the driver has a dashcam
        holder.dashcam?.visibility = if (videoHelper.hasDashcams.data?.items?.keys?.contains(item.serviceID) == true) View.VISIBLE else
            if (videoHelper.hasDashcams.data?.items?.keys?.contains(item.driverID) == true) View.VISIBLE else View.GONE
        // Setting the state from item.selected on each bind stops a reused row showing the
        // previous item's check.
        holder.selected?.setChecked(item.selected)

        return view
    }

    // This is a 'static cache' for the views in a row. Means we do not need to rename views etc. every time a
    // row is 'recycled'.

    class ViewHolder
    {
        var registration: TextView? = null
        var driver: TextView? = null
        var dashcam: ImageView ? = null
        var selected: CheckBox? = null
    }

    init {
        this.settings = SettingHelper.getInstance()
        // VideoHelper is read on each bind, so dashcam visibility follows its data when a row is
        // drawn.
        videoHelper = VideoHelper.getInstance()
    }
}
