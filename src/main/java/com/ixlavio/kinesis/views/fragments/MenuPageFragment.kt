/*
 * Changes how EmptyMenuFragment builds buttons. A Notifications menu item becomes a
 * KinesisMenuButton made with the activity, the model and this fragment. Every other button type
 * goes to the parent's addButton along with its row.
 */
package com.ixlavio.kinesis.views.fragments

import android.os.Bundle

import com.ixlavio.kinesis.constants.Fragments
import com.ixlavio.kinesis.constants.MenuItem
import com.ixlavio.kinesis.customcomponents.KinesisMenuButton
import com.ixlavio.kinesis.models.MenuModel

class MenuPageFragment : EmptyMenuFragment() {
    /**
     * Nothing is added while the fragment has no activity. For a Notifications item, the row
     * argument is not used.
     */
    override fun addButton(button: MenuModel, row: Int) {
        activity?.let {
            if (button.buttonType == MenuItem.Notifications) {
                addNotificationButton(button)
            } else {
                super.addButton(button, row)
            }
        }
    }

    private fun addNotificationButton(button: MenuModel) {
        activity?.let { KinesisMenuButton(it, button, this) }
    }

    companion object {
        /**
         * Sets fragmentID and puts the enum ordinal under "index" in the arguments bundle.
         */
        fun newInstance(index: Fragments): MenuPageFragment {
            return MenuPageFragment().apply {
                this.fragmentID = index
                arguments = Bundle().apply {
                    putInt("index", index.ordinal)
                }
            }
        }
    }
}
