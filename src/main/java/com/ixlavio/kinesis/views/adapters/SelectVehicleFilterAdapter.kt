/*
 * Binds each FilterDriver to a row of the list_select_filter layout, showing the driver name and a
 * checkbox that mirrors its selected flag. Rows are inflated once, their views are cached in a
 * ViewHolder on the tag, and recycled rows are rebound. The name and checkbox views are tagged
 * with the row position on each bind.
 */
package com.ixlavio.kinesis.views.adapters

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.CheckBox
import android.widget.TextView
import com.ixlavio.kinesis.R
import com.ixlavio.kinesis.helperclasses.SettingHelper
import com.ixlavio.kinesis.models.filtercontainers.FilterDriver

/** List items of drivers for the vehicle filter  */
class SelectVehicleFilterAdapter(private val mActivity: Activity,
                                 values: List<FilterDriver>)
    : ArrayAdapter<FilterDriver>(mActivity, R.layout.list_select_filter, values) {
    val settings : SettingHelper = SettingHelper.getInstance()

    internal class ViewHolder {
        var driver: TextView? = null
        var selected: CheckBox? = null
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View? {
        // Inflates and builds a holder only when no recycled view is supplied; otherwise it reuses
        // convertView as it is.
        val updatedConvertView : View? = if (convertView == null) {
            val inflater = mActivity.layoutInflater
            val newConvertView = inflater.inflate(R.layout.list_select_filter, null)
            val holder = ViewHolder()
            holder.driver = newConvertView.findViewById<View>(R.id.filter_list_name) as TextView
            holder.selected = newConvertView.findViewById<View>(R.id.filter_list_selected) as CheckBox
            newConvertView.tag = holder
            newConvertView
        }
        else convertView
        // The not-null assertion throws if the item at this position is null.
        val driver = getItem(position)!!
        val holder = updatedConvertView?.tag as ViewHolder
        holder.driver?.text = driver.driverName
        holder.driver?.tag = position
        // The position tag is refreshed on every bind, since recycling can move a row to another
        // index.
        holder.selected?.tag = position
        // The checked state is set explicitly on every bind, so a recycled row never keeps the
        // previous driver's check.
        holder.selected?.isChecked = driver.selected
        return updatedConvertView
    }
}
