/*
 * Binds each vehicle to a row of the list_select_vehicles layout. The row shows the registration
 * and driver name, a state icon, a group-coloured background and a selection checkbox. A new row
 * is inflated only when no convertView is given, and its ViewHolder is kept in the tag. The
 * checkbox reflects the vehicle's visible flag, but it is forced unchecked and disabled for
 * private vehicles. Each child view is tagged with the row position on every bind.
 */
package com.ixlavio.kinesis.views.adapters

import android.app.Activity
import android.graphics.Color
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.ixlavio.kinesis.R
import com.ixlavio.kinesis.constants.Constants
import com.ixlavio.kinesis.helperclasses.SettingHelper
import com.ixlavio.kinesis.models.vehiclemodels.VehicleModel

/** List items of vehicles  */
class SelectVehicleAdapter(private val mActivity: Activity,
                           values: List<VehicleModel>)
    : ArrayAdapter<VehicleModel>(mActivity, R.layout.list_select_vehicles, values) {
    val settings : SettingHelper = SettingHelper.getInstance()

    /**
     * Caches the row's child views, looked up once at inflation and reused for every rebind.
     */
    internal class ViewHolder {

        var registration: TextView? = null

        var driver: TextView? = null

        var selected: CheckBox? = null

        var state: ImageView? = null
        var state_back: LinearLayout? = null
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View{
        // Evaluates to a freshly inflated row carrying a new holder, or else to the recycled
        // convertView unchanged.
        val updatedConvertView : View? = if (convertView == null) {
            val inflater = mActivity.layoutInflater
            val newConvertView = inflater.inflate(R.layout.list_select_vehicles, null)
            val holder = ViewHolder()
            holder.driver = newConvertView.findViewById<View>(R.id.driver) as TextView
            holder.registration = newConvertView.findViewById<View>(R.id.registration) as TextView
            holder.state = newConvertView.findViewById<View>(R.id.state) as ImageView
            holder.state_back = newConvertView.findViewById<View>(R.id.state_back) as LinearLayout
            holder.selected = newConvertView.findViewById<View>(R.id.selected) as CheckBox
            newConvertView.tag = holder
            newConvertView
        }
        else convertView
        val driver = getItem(position)!!
        val holder = updatedConvertView?.tag as ViewHolder
        // The icon checks are ordered: a private vehicle gets the locked icon whatever its
        // ignition is, then ignition "yes" gets play, and anything else gets stopped.
        if(driver.private_vehicle){
            holder.state?.setImageResource(R.drawable.lockedx)
        }
        else if(Constants.VEHICLE_IGNITION_YES.equals(driver.ignition, ignoreCase = true)){
            holder.state?.setImageResource(R.drawable.play_arrow)
        }
        else {
            holder.state?.setImageResource(R.drawable.stopped)
        }
        var group_color = driver.group_color
        // An empty group colour is replaced by the default_colour string resource before parsing,
        // and parseColor throws if the resulting string is not a valid colour.
        if(group_color.length==0)group_color = context.getString(R.string.default_colour)
        holder.state_back?.setBackgroundColor(Color.parseColor(group_color))
        holder.registration?.text = driver.vehicle_registration
        // The position tags are rewritten on every bind, because a recycled row may now represent
        // a different index.
        holder.registration?.tag = position
        holder.driver?.text = driver.driver_name
        holder.driver?.tag = position
        holder.selected?.tag = position
        // Private vehicles cannot be selected
        if(driver.private_vehicle){
            holder.selected?.isChecked = false
            holder.selected?.isEnabled = false
        }
        else {
            // Both the checked and enabled states are set in each branch, so a recycled row never
            // keeps the disabled state left by a private vehicle.
            holder.selected?.isChecked = driver.visible
            holder.selected?.isEnabled = true
        }
        return updatedConvertView
    }
}
