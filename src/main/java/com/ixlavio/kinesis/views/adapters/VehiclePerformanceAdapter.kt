/*
 * Supplies the rows of a list of vehicle performance summaries. Each row shows the registration
 * and driver name, plus efficiency, volume and distance values. getView inflates a cell only when
 * no recycled view is passed in. On that first pass it looks up the text views once into a
 * ViewHolder, stores the holder on the view's tag and applies fsShow to five of the views. Every
 * call, for new and recycled cells alike, then fills the holder's views from the item at that
 * position and from VehiclePerformanceHelper's current titles.
 */
package com.ixlavio.kinesis.views.adapters

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.TextView
import com.ixlavio.kinesis.R
import com.ixlavio.kinesis.extensions.fsShow
import com.ixlavio.kinesis.helperclasses.SettingHelper
import com.ixlavio.kinesis.helperclasses.VehiclePerformanceHelper
import com.ixlavio.kinesis.models.vehicleperformance.VPerformanceSummary

class VehiclePerformanceAdapter(private val mActivity: Activity, values: List<VPerformanceSummary>) : ArrayAdapter<VPerformanceSummary>(mActivity, R.layout.vehicle_performance_collapsable_cell, values) {

    val settings : SettingHelper = SettingHelper.getInstance()

    /**
     * A recycled convertView skips inflation, lookup and fsShow, so setup inside the null branch
     * runs once per inflated cell rather than once per bind.
     */
    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View? {
        var vi = convertView
        val vHelp = VehiclePerformanceHelper.getInstance()
        if (vi == null) {
            vi = mActivity.layoutInflater.inflate(R.layout.vehicle_performance_collapsable_cell, null)
            val holder = ViewHolder()
            holder.vp_driver_details = vi?.findViewById(R.id.vp_driver_details)
            // These cell views are resolved from the fueltrace resource package
            holder.vp_efficiency_title = vi?.findViewById(com.ixlavio.fueltrace.R.id.vp_efficiency_title)
            holder.vp_efficiency_value = vi?.findViewById(com.ixlavio.fueltrace.R.id.vp_efficiency_value)
            holder.vp_volume_value = vi?.findViewById(com.ixlavio.fueltrace.R.id.vp_volume_value)
            holder.vp_distance_title = vi?.findViewById(com.ixlavio.fueltrace.R.id.vp_distance_title)
            holder.vp_distance_value = vi?.findViewById(com.ixlavio.fueltrace.R.id.vp_distance_value)

            holder.vp_efficiency_title?.fsShow()
            holder.vp_efficiency_value?.fsShow()
            holder.vp_volume_value?.fsShow()
            holder.vp_distance_title?.fsShow()
            holder.vp_distance_value?.fsShow()

            vi?.tag = holder
        }

        // Reads from the list given to the constructor; the !! means every position must hold a
        // non-null summary.
        val summary = getItem(position)!!
        // The tag is the ViewHolder stored when the cell was inflated, so a recycled view must be
        // one this adapter created.
        val holder = vi?.tag as ViewHolder

        // Registration and driver name are joined with a single space, e.g. "AB12 CDE Sam Lee".
        holder.vp_driver_details?.text = "${summary.vehicle_registration} ${summary.driver_name}"
        // Titles are read from the helper on every bind, so if its fuelMeasurement or
        // distanceTitle changes, rows pick up the new text as they are redrawn.
        holder.vp_efficiency_title?.text = vHelp.fuelMeasurement
        holder.vp_efficiency_value?.text = summary.fuel_efficiency
        holder.vp_volume_value?.text = summary.volume
        holder.vp_distance_title?.text = vHelp.distanceTitle
        holder.vp_distance_value?.text = summary.distance

        return vi
    }

    /**
     * A field stays null when its id is not found in the cell, and each setter above uses ?. so
     * that view is simply skipped.
     */
    class ViewHolder {
        var vp_driver_details: TextView? = null
        var vp_efficiency_title: TextView? = null
        var vp_efficiency_value: TextView? = null
        var vp_volume_value: TextView? = null
        var vp_distance_title: TextView? = null
        var vp_distance_value: TextView? = null
    }
}
