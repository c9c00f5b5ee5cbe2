package com.ixlavio.kinesis.views.fragments.invoices

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ListView
import android.widget.TextView

import com.ixlavio.kinesis.R
import com.ixlavio.kinesis.baseclasses.BaseListFragment
import com.ixlavio.kinesis.common.FS
import com.ixlavio.kinesis.constants.Fragments
import com.ixlavio.kinesis.extensions.fsShow
import com.ixlavio.kinesis.helperclasses.AnalyticsHelper
import com.ixlavio.kinesis.helperclasses.InvoiceHelper
import com.ixlavio.kinesis.models.invoicemodels.InvoiceListItem
import com.ixlavio.kinesis.views.adapters.InvoiceAdapter

/**
 * Lists the invoices held in InvoiceHelper's current results. Tapping a row opens that invoice's
 * PDF view.
 */
class InvoicePickerFragment :  BaseListFragment() {
    /******************************************************************/
    /*******************Instance Lifecycle Methods*******************/
    /******************************************************************/

    /**
     * Inflates the invoice list layout
     * @param inflater the layout info for creating the view
     * @param container the container for the inflated view
     * @param savedInstanceState the saved instances
     */
    override fun onCreateView(inflater: LayoutInflater,
                              container: ViewGroup?,
                              savedInstanceState: Bundle?) : View? {
        super.onCreateView(inflater, container, savedInstanceState)

        // Inflate this fragment layout ...
        val root = inflater.inflate(R.layout.fragment_report_invoices, container, false)

        root.findViewById<TextView>(R.id.title_1).fsShow()

        root.findViewById<TextView>(R.id.title_2).fsShow()

        root.findViewById<TextView>(R.id.title_3).fsShow()

        root.findViewById<TextView>(R.id.title_4).fsShow()

        return root
    }


    /**
     * Reloads the invoice list on resume
     */

    override fun onResume() {
        super.onResume()
        // The adapter is rebuilt from InvoiceHelper's shared results every time this fragment
        // resumes, so results that changed while it was in the background show up on return.
        runInvoiceList()
    }

    /**
     * List Item Click
     */
    override fun onListItemClick(listView: ListView, view: View, position: Int, id: Long) {
        // The analytics event is sent before the navigation below, so it is recorded even though
        // the screen changes straight after.
        FS.event(mActivity!!, "TableRowSelected", mapOf("ScreenName" to AnalyticsHelper.getInstance().ScreenName(fragmentID)))
        // The position indexes the adapter built in runInvoiceList, so each row is an
        // InvoiceListItem from the helper's results.
        val theInvoiceListItem: InvoiceListItem = listAdapter!!.getItem(position) as InvoiceListItem
        findInvoiceDetails(theInvoiceListItem.invoice_no)
    }

    companion object {
        /**
         * Instantiates a new instance of this class
         * @param index the associated enum index
         * @return an instance of this class
         */
        fun newInstance (index: Fragments): InvoicePickerFragment {
            //Create new instance
            val fragment = InvoicePickerFragment()

            //Create bundle and add it to the fragment
            val bundle = Bundle()
            // fragmentID is set on this instance directly. Only the enum's ordinal goes into the
            // arguments bundle.
            fragment.fragmentID = index
            // An ordinal depends on declaration order, so reordering the Fragments enum changes
            // what this stored value maps to.
            bundle.putInt("index", index.ordinal)

            fragment.arguments = bundle

            //Return new fragment instance
            return fragment
        }
    }

    private fun runInvoiceList() {
        val activity = mActivity
        // With no activity attached, the adapter is left as it was and the previous list stays on
        // screen.
        if (activity != null) {
            listAdapter = InvoiceAdapter(activity, InvoiceHelper.getInstance().theInvoiceListItem.results)
        }
    }


    private fun findInvoiceDetails(theInvoiceNumber: String) {
        // Order matters: the invoice number is stored on the shared InvoiceHelper before
        // navigating, so it is already set when Invoice_View_PDF starts.
        InvoiceHelper.getInstance().reportInvoice = theInvoiceNumber
        NavigateTo(Fragments.Invoice_View_PDF)
    }

}
