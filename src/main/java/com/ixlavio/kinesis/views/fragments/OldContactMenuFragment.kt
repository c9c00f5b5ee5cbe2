/*
 * Builds a contact menu with six query rows and a customer-services call button. Each row stores
 * its query type in the ContactHelper singleton and then navigates to the Contact_Us fragment. The
 * button's label comes from a display setting, while the number it dials comes from a separate
 * setting, so the shown and dialed forms can differ.
 */
package com.ixlavio.kinesis.views.fragments

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.RelativeLayout

import com.ixlavio.kinesis.R
import com.ixlavio.kinesis.baseclasses.BaseFragment
import com.ixlavio.kinesis.constants.ContactsConstants
import com.ixlavio.kinesis.constants.Fragments
import com.ixlavio.kinesis.constants.SettingsConstants
import com.ixlavio.kinesis.helperclasses.ContactHelper

class OldContactMenuFragment : BaseFragment() {

    companion object {
        /**
         * Records the fragment ID and also stores its ordinal in the arguments under "index".
         */
        fun newInstance(index: Fragments): OldContactMenuFragment {
            val f = OldContactMenuFragment()
            f.fragmentID = index

            val args = Bundle()
            args.putInt("index", index.ordinal)
            f.arguments = args
            return f
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        super.onCreateView(inflater, container, savedInstanceState)
        // Inflate the layout for this fragment
        val v = inflater.inflate(R.layout.fragment_contact_menu, container, false)

        log.Log("Creating menu")

        // If inflation returns null, a blank View is returned and none of the listeners are
        // attached.
        if (v == null) {
            return View(context)
        } else {
            (v.findViewById(R.id.contact_report_a_problem) as RelativeLayout?)?.setOnClickListener {
                (createQueryFor(ContactsConstants.ContactQueryTypes.Report_Problem))
            }

            (v.findViewById(R.id.contact_invoice_query) as RelativeLayout?)?.setOnClickListener {
                (createQueryFor(ContactsConstants.ContactQueryTypes.Invoice_Query))
            }

            (v.findViewById(R.id.contact_request_a_callback) as RelativeLayout?)?.setOnClickListener {
                (createQueryFor(ContactsConstants.ContactQueryTypes.Request_Callback))
            }

            (v.findViewById(R.id.contact_request_additional_devices) as RelativeLayout?)?.setOnClickListener {
                (createQueryFor(ContactsConstants.ContactQueryTypes.Request_Devices))
            }
            (v.findViewById(R.id.contact_request_training) as RelativeLayout?)?.setOnClickListener {
                (createQueryFor(ContactsConstants.ContactQueryTypes.Request_Training))
            }
            (v.findViewById(R.id.contact_suggest_new_feature) as RelativeLayout?)?.setOnClickListener {
                (createQueryFor(ContactsConstants.ContactQueryTypes.Suggest_Feature))
            }

            // The button label and the dialed number are read from two different settings keys.
            val b = v.findViewById<Button>(R.id.csbutton)
            b.setOnClickListener { onClickCall() }

            b.text = getPhoneNumberForDisplay()
        }

        return v
    }

    /**
     * Stores the query type before navigating, so it is already in place when Contact_Us opens.
     */
    fun createQueryFor(queryType: ContactsConstants.ContactQueryTypes) {
        ContactHelper.getInstance().currentContact = queryType
        NavigateTo(Fragments.Contact_Us)

    }

    private fun getPhoneNumber(): String? {
        return settings.readString(SettingsConstants.SettingsKeys.Customer_Services_Phone)
    }

    private fun getPhoneNumberForDisplay(): String? {
        return settings.readString(
            SettingsConstants.SettingsKeys.Customer_Services_Phone_Display
        )
    }

    /**
     * ACTION_DIAL opens the dialer with the number filled in; it does not place the call itself.
     */
    private fun onClickCall() {
        val uri = "tel:" + getPhoneNumber()
        val intent = Intent(Intent.ACTION_DIAL)
        intent.data = Uri.parse(uri)
        startActivity(intent)
    }
}
