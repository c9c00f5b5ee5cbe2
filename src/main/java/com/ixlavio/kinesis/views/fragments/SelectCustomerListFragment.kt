package com.ixlavio.kinesis.views.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ListView
import android.widget.TextView
import com.ixlavio.kinesis.R
import com.ixlavio.kinesis.application.KinesisApplication
import com.ixlavio.kinesis.baseclasses.BaseListFragment
import com.ixlavio.kinesis.common.FS
import com.ixlavio.kinesis.constants.Fragments
import com.ixlavio.kinesis.database.entities.Customer
import com.ixlavio.kinesis.helperclasses.AnalyticsHelper
import com.ixlavio.kinesis.helpermethods.SelectNewCustomer
import com.ixlavio.kinesis.views.activities.KinesisActivity
import com.ixlavio.kinesis.views.adapters.SelectCustomerAdapter
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

/**
 * SelectCustomerListFragment
 *
 * ********************-+-+-+-+-+-+-+-+-+-+-+-*********************
 *
 * This class extends BaseListFragment and allows the user to select a new customer. The resource xml layout file is
 * fragment_select_customer.xml.
 *
 *
 */
class SelectCustomerListFragment : BaseListFragment() {

    //-------------------- Imported Components and Libraries -------------------
    // None

    //-------------------- Implemented Listeners -------------------
    // None

    //-------------------- Overrides and Interfaces --------------------

    /**
     * This method handles the list item click function of the list view. The user is required to click on the specific
     * customer listed to initiate their selection
     */

    public override fun onListItemClick(l: ListView, v: View, position: Int, id: Long) {
        // Logs the row selection with this screen's name; mActivity!! throws if the fragment is
        // detached.
        FS.event(mActivity!!, "TableRowSelected", mapOf("ScreenName" to AnalyticsHelper.getInstance().ScreenName(fragmentID)))
        // The adapter holds Customer rows, so the cast throws if no adapter has been set.
        val selectedCustomer: Customer = listAdapter?.getItem(position) as Customer
        SelectNewCustomer(selectedCustomer)
        // The engine is set for the chosen customer before navigating to the main menu.
        val application = activity!!.application as KinesisApplication
        application.setFlutterEngine(selectedCustomer.customer_id);
        NavigateTo(Fragments.Main_Menu)
    }

    /**
     * onCreateView
     *
     * ********************-+-+-+-+-+-+-+-+-+-+-*********************
     *
     * This method is called to have the fragment instantiate its user interface view.   This method is  called when it's
     * time for the activity to display the content.
     *
     * Step:
     *
     * 1. Inflate the view
     * 2. Unmask the header for session recording
     * 3. Return the view back
     */

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        super.onCreateView(inflater, container, savedInstanceState)
        val rootView = inflater.inflate(R.layout.fragment_select_customer, container, false)
        val headerView  = rootView.findViewById<TextView>(R.id.select_header)
        // The "fs-unmask" class lets the header text appear in session recordings.
        FS.addClass(headerView,"fs-unmask")
        return rootView
    }

    /**
     * RegisterDatabaseListeners, RefreshView
     *
     * ********************-+-+-+-+-+-+-+-+-+-+-*********************
     *
     * This method allows the database listener to listen to changes
     *
     * Steps:
     * 1. Subscribe to the customer list and keep the subscription.
     *
     */


    override fun registerDatabaseListeners() {
        // Queried on the io scheduler, delivered on the main thread because RefreshView replaces
        // the list adapter; each emission rebuilds the list.
        subscription = KinesisActivity.database?.customerDao()?.allCustomers?.subscribeOn(Schedulers.io())?.observeOn(AndroidSchedulers.mainThread())?.subscribe { customers ->
            RefreshView(customers)
        }
    }


    override fun onResume() {
        super.onResume()
        // Registered on every resume, so the list is re-read whenever the screen returns.
        this.registerDatabaseListeners()
    }

    /**
     * RefreshView
     *
     * ********************-+-+-+-+-+-+-+-+-+-+-*********************
     *
     * This method creates the listAdapter.
     *
     * Steps:
     * 1. Create the listAdapter from the list of customers.
     *
     */

    private fun RefreshView(listOfCustomers: List<Customer>) {
        // Emissions arriving while the fragment is detached are dropped.
        mActivity?.let{
            listAdapter = SelectCustomerAdapter(it, listOfCustomers)
        }
    }

    companion object {


        fun newInstance(sectionNumber: Fragments): SelectCustomerListFragment {
            val fragment = SelectCustomerListFragment()
            fragment.fragmentID = sectionNumber
            val args = Bundle()
            // The Fragments ordinal is stored under the key "x".
            args.putInt("x", sectionNumber.ordinal)
            fragment.arguments = args
            return fragment
        }


    }
}
