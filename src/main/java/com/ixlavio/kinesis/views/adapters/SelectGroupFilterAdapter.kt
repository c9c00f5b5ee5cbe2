/*
 * Lists FilterGroup entries as rows with a group name and a checkbox mirroring each entry's
 * selected flag. The row is inflated once and its views cached in a ViewHolder on the view's tag.
 * Each bind refreshes the text, the checked state and the position tags on both views.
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
import com.ixlavio.kinesis.models.filtercontainers.FilterGroup

class SelectGroupFilterAdapter(private val mActivity: Activity, values: List<FilterGroup>) : ArrayAdapter<FilterGroup>(mActivity, R.layout.list_select_filter, values) {
    val settings: SettingHelper = SettingHelper.instance!!

    /**
     * Keeps the name and checkbox views found at inflation.
     */
    class ViewHolder {
        var driver: TextView? = null
        var selected: CheckBox? = null
    }


    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        var convertView = convertView

        // Recycled rows skip this block and reuse the holder stored in their tag.
        if (convertView == null) {
            val layoutInflater = mActivity.layoutInflater
            convertView = layoutInflater.inflate(R.layout.list_select_filter, null)
            val holder = ViewHolder()
            holder.driver = convertView!!.findViewById<View>(R.id.filter_list_name) as TextView
            holder.selected = convertView.findViewById<View>(R.id.filter_list_selected) as CheckBox
            convertView.tag = holder
        }

        val item = getItem(position)!!
        val holder = convertView!!.tag as ViewHolder

        if (holder != null) {
            if (holder.driver != null) {
                holder.driver!!.text = item.groupName
            }
        }

        if (holder != null) {
            if (holder.driver != null) {
                // Both tags are rewritten on every bind so a recycled row reports its current
                // position, not the one it showed before.
                holder.driver!!.tag = position
            }
        }
        if (holder != null) {
            if (holder.selected != null) {
                holder.selected!!.tag = position
            }
        }
        if (holder != null) {
            if (holder.selected != null) {
                // The checked state is reapplied from item.selected each time, so a recycled
                // checkbox never keeps the previous row's state.
                holder.selected!!.isChecked = item.selected
            }
        }

        return convertView
    }

}
