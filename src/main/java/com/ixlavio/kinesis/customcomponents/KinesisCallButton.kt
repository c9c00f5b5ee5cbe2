/*
 * Inflates a customer-services layout, shows the phone number read from settings on its csbutton
 * text view, and reports taps through a MenuItemInterface delegate.
 */
package com.ixlavio.kinesis.customcomponents

import android.content.Context
import android.view.LayoutInflater
import android.widget.LinearLayout
import android.widget.TextView

import com.ixlavio.kinesis.R
import com.ixlavio.kinesis.constants.Fragments
import com.ixlavio.kinesis.constants.MenuItem
import com.ixlavio.kinesis.constants.SettingsConstants
import com.ixlavio.kinesis.extensions.fsSend
import com.ixlavio.kinesis.extensions.fsShow
import com.ixlavio.kinesis.helperclasses.SettingHelper
import com.ixlavio.kinesis.interfaces.MenuItemInterface

class KinesisCallButton : LinearLayout {

    /**
     * Null after the one-argument constructor until it is assigned; a tap then still runs fsSend
     * but notifies no delegate.
     */
    var delegate: MenuItemInterface? = null

    lateinit var buttonText: TextView

    constructor(context: Context) : super(context) {
        setUpView(context)
    }

    constructor(context: Context, menuDelegate: MenuItemInterface) : super(context) {
        delegate = menuDelegate
        setUpView(context)
    }

    private fun setUpView(context: Context) {


        // Inflated with attachToRoot false and added with addView below, so the layout becomes a
        // single child of this view.
        val cview = LayoutInflater.from(context).inflate(R.layout.contact_customer_services, this, false)
        buttonText = cview.findViewById<TextView>(R.id.csbutton)
        // Read once during construction; a later change to the stored setting does not update this
        // text.
        buttonText.text = getPhoneNumber()
        buttonText.fsShow()

        val call = cview.findViewById<TextView>(R.id.call_text)
        call!!.fsShow()



        buttonText.setOnClickListener {

            buttonText.fsSend(Fragments.Contact_Us_Menu)

            delegate?.buttonPressed(MenuItem.Call_Us)

        }


        addView(cview)
    }

    private fun getPhoneNumber(): String {
        return SettingHelper.getInstance().readString(SettingsConstants.SettingsKeys.Customer_Services_Phone_Display)
    }
}
