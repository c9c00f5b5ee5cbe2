/*
 * Renders each GroupModel as a row with a colour block, the group name, its member count and a
 * checkbox reflecting the group's visible flag. It follows the inflate-once, rebind-always holder
 * pattern, with child views kept in a ViewHolder stored in the row's tag. An empty colour string
 * falls back to the default_colour string resource. The row position is written into the tags of
 * the name and checkbox views on every bind, so those views carry their current index even after
 * the row is recycled.
 */
package com.ixlavio.kinesis.views.adapters

import android.app.Activity
import android.graphics.Color
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.CheckBox
import android.widget.LinearLayout
import android.widget.TextView
import com.ixlavio.kinesis.R
import com.ixlavio.kinesis.helperclasses.SettingHelper
import com.ixlavio.kinesis.models.vehiclemodels.GroupModel

class SelectGroupAdapter(private val mActivity: Activity, values: List<GroupModel>) : ArrayAdapter<GroupModel>(mActivity, R.layout.list_select_groups, values) {
    val settings: SettingHelper = SettingHelper.instance!!

    /**
     * Caches the row's child views so lookups happen only when a row is first inflated.
     */
    class ViewHolder {
        var name: TextView? = null
        var selected: CheckBox? = null
        var state_back: LinearLayout? = null
        var members: TextView? = null

    }


    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        var convertView = convertView

        // A recycled convertView skips this block and reuses the holder already in its tag.
        if (convertView == null) {
            val layoutInflater = mActivity.layoutInflater
            convertView = layoutInflater.inflate(R.layout.list_select_groups, null)
            val holder = ViewHolder()
            holder.name = convertView!!.findViewById<View>(R.id.group_name) as TextView
            holder.members = convertView.findViewById<View>(R.id.group_members) as TextView
            holder.selected = convertView.findViewById<View>(R.id.groupselected) as CheckBox
            holder.state_back = convertView.findViewById<View>(R.id.group_colour_block) as LinearLayout
            convertView.tag = holder
        }

        val item = getItem(position)!!
        val holder = convertView!!.tag as ViewHolder
        var colourString = item.color
        // Only an empty string triggers the fallback; a non-empty but invalid value still reaches
        // parseColor, which throws IllegalArgumentException.
        if (colourString.isEmpty()) {
            colourString = context.getString(R.string.default_colour)
        }

        if (holder != null) {
            if (holder.state_back != null) {
                holder.state_back!!.setBackgroundColor(Color.parseColor(colourString))
            }
        }
        if (holder != null) {
            if (holder.name != null) {
                holder.name!!.text = item.name
            }
        }
        if (holder != null) {
            if (holder.members != null) {
                // The member count is converted to text here because passing an Int to setText
                // would be treated as a resource id.
                holder.members!!.text = item.members.toString()
            }
        }
        if (holder != null) {
            if (holder.name != null) {
                // The tag is rewritten on every bind because a recycled view may still hold the
                // position of the row it showed before.
                holder.name!!.tag = position
            }
        }
        if (holder != null) {
            if (holder.selected != null) {
                holder.selected!!.tag = position
            }
        }
        if (holder != null) {
            if (holder.selected != null) {
                // Setting isChecked fires an OnCheckedChangeListener if one is attached to the
                // box, so the state is taken from item.visible on each bind.
                holder.selected!!.isChecked = item.visible
            }
        }

        return convertView
    }

}
