/*
 * Shows a two-page swipeable contact menu and sends each tapped item either to the contact form or
 * to the phone dialer. onCreateView inflates the shared menu layout and lets the base class build
 * the swipers. onResume attaches the pager adapter. Each page is an EmptyMenuFragment filled with
 * MenuModel entries, and its delegate is this fragment, so taps come back through buttonPressed.
 * For query items, createQueryFor stores the query type in ContactHelper.getInstance() before
 * navigating to Contact_Us.
 */
package com.ixlavio.kinesis.views.fragments

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.annotation.Nullable
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter

import com.ixlavio.kinesis.R
import com.ixlavio.kinesis.baseclasses.BaseMenuFragment
import com.ixlavio.kinesis.constants.ContactsConstants.ContactQueryTypes
import com.ixlavio.kinesis.constants.Fragments
import com.ixlavio.kinesis.constants.MenuItem
import com.ixlavio.kinesis.constants.SettingsConstants.SettingsKeys
import com.ixlavio.kinesis.helperclasses.ContactHelper
import com.ixlavio.kinesis.interfaces.MenuItemInterface
import com.ixlavio.kinesis.models.MenuModel

class ContactMenuFragment() : BaseMenuFragment(), MenuItemInterface {

    /**
     * Created on the first onResume and then kept, so later resumes reuse the same adapter instead
     * of building a new one.
     */
    private var pagerAdapter: ScreenSlidePagerAdapter? = null

    companion object {
        /**
         * The id is stored twice: directly in fragmentID, and as its ordinal under "index" in the
         * arguments bundle.
         */
        fun newInstance(index: Fragments): ContactMenuFragment = ContactMenuFragment()
            .apply {
                fragmentID = index
                val args = Bundle()
                args.putInt("index", index.ordinal)
                arguments = args
            }
    }

    @Nullable
    override fun onCreateView(
        inflater: LayoutInflater,
        @Nullable container: ViewGroup?,
        @Nullable savedInstanceState: Bundle?
    ): View? {
        super.onCreateView(inflater, container, savedInstanceState)
        var view = inflater.inflate(R.layout.fragment_main_menu, container, false)
        // If inflation gives null, createPageSwipers is skipped and a blank View is returned, so
        // this method never returns null.
        view?.let {
            createPageSwipers(it)
            return it
        } ?: run {
            return View(context)
        }
    }

    private inner class ScreenSlidePagerAdapter(fm: FragmentManager) :
        FragmentStatePagerAdapter(fm) {
        /**
         * With a count of 2, the pager only asks for positions 0 and 1.
         */
        override fun getCount(): Int = 2
        /**
         * Each call builds both pages and then returns only the one for the position. For example,
         * position 1 creates page1 with six items and page2 with three, then returns page2.
         */
        override fun getItem(position: Int): Fragment {
            val numberPage1 = 1

            val page1 = EmptyMenuFragment.newInstance(Fragments.Contacts_1)
            // Setting the delegate sends taps on this page's items to buttonPressed below.
            page1.let { page ->
                page.delegate = this@ContactMenuFragment
                // The first page has six items, shown in this order; each MenuModel pairs a
                // MenuItem tag with a string and a drawable resource.
                val menuItems = arrayListOf(
                    MenuModel(
                        MenuItem.Report_A_Problem,
                        R.string.report_problem,
                        R.drawable.ic_report_a_problem_icon
                    ),
                    MenuModel(
                        MenuItem.Request_Additional_Device,
                        R.string.request_devices,
                        R.drawable.ic_request_additional_devices_icon
                    ),
                    MenuModel(
                        MenuItem.Remove_Device,
                        R.string.remove_device,
                        R.drawable.remove_device_icon
                    ),
                    MenuModel(
                        MenuItem.Change_Vehicle,
                        R.string.change_vehicle,
                        R.drawable.change_vehicle_icon
                    ),
                    MenuModel(
                        MenuItem.Request_A_Callback,
                        R.string.request_callback,
                        R.drawable.ic_request_a_callback_icon
                    ),
                    MenuModel(
                        MenuItem.Invoice_Query,
                        R.string.invoice_query,
                        R.drawable.ic_invoice_query_icon
                    )
                )
                page1.populate(menuItems)
            }

            val page2 = EmptyMenuFragment.newInstance(Fragments.Contacts_2)
            // The second page ends with Call_Us, which is given 0 for both its string and its
            // drawable.
            page2.let { page ->
                page.delegate = this@ContactMenuFragment
                page.populate(
                    arrayListOf(
                        MenuModel(
                            MenuItem.Suggest_New_Feature,
                            R.string.suggest_feature,
                            R.drawable.ic_suggest_new_feature_icon
                        ),
                        MenuModel(
                            MenuItem.Request_Training,
                            R.string.request_training,
                            R.drawable.ic_request_training_icon
                        ),
                        MenuModel(
                            MenuItem.Call_Us, 0, 0
                        )
                    )
                )
            }
            // numberPage1 is 1, so position 1 maps to page2. Any other position gets a No_Fragment
            // page.
            return when (position) {
                0 -> page1
                numberPage1 -> page2
                else -> EmptyMenuFragment.newInstance(Fragments.No_Fragment)
            }
        }
    }

    override fun onResume() {
        super.onResume()
        // The adapter uses childFragmentManager because the pages are nested inside this fragment.
        pagerAdapter ?: run {
            pagerAdapter = ScreenSlidePagerAdapter(childFragmentManager)
        }
        // The adapter is reattached on every resume, and only then is the swipe indicator set.
        mPager.adapter = pagerAdapter
        setSwipeIndicator()
    }

    fun createQueryFor(queryType: ContactQueryTypes) {
        // The order matters here: the query type is stored before NavigateTo runs.
        ContactHelper.getInstance().currentContact = queryType
        NavigateTo(Fragments.Contact_Us)
    }

    private fun getPhoneNumber(): String {
        return settings.readString(
            SettingsKeys.Customer_Services_Phone
        )
    }

    private fun getPhoneNumberForDisplay(): String {
        return settings.readString(
            SettingsKeys.Customer_Services_Phone_Display
        )
    }

    private fun onClickCall() {
        // ACTION_DIAL opens the dialer with the number filled in; it does not place the call. For
        // example, a stored "0123" gives the URI "tel:0123".
        val phoneIntent = Intent(Intent.ACTION_DIAL)
        val u = Uri.parse("tel:" + getPhoneNumber())
        phoneIntent.data = u
        startActivity(phoneIntent)
    }

    /**
     * Every query item maps to its matching ContactQueryTypes value, and Call_Us opens the dialer.
     * Any other tag does nothing.
     */
    override fun buttonPressed(tag: MenuItem) {
        when (tag) {
            MenuItem.Report_A_Problem -> createQueryFor(ContactQueryTypes.Report_Problem)
            MenuItem.Invoice_Query -> createQueryFor(ContactQueryTypes.Invoice_Query)
            MenuItem.Request_A_Callback -> createQueryFor(ContactQueryTypes.Request_Callback)
            MenuItem.Request_Additional_Device -> createQueryFor(ContactQueryTypes.Request_Devices)
            MenuItem.Request_Training -> createQueryFor(ContactQueryTypes.Request_Training)
            MenuItem.Suggest_New_Feature -> createQueryFor(ContactQueryTypes.Suggest_Feature)
            MenuItem.Remove_Device -> createQueryFor(ContactQueryTypes.Remove_Device)
            MenuItem.Change_Vehicle -> createQueryFor(ContactQueryTypes.Change_Vehicle)
            MenuItem.Call_Us -> onClickCall()
            else -> {
            }
        }
    }

    /**
     * Returns the id assigned in newInstance.
     */
    override fun fragmentName(): Fragments = fragmentID

    override fun <T> runOnMain(block: () -> T) {
        // Runs the block on the UI thread and ignores its return value. If mActivity is null, the
        // block does not run at all.
        mActivity?.runOnUiThread(java.lang.Runnable { block() })
    }
}
