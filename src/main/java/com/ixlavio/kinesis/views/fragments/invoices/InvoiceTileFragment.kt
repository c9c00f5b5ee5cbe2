/*
 * Shows two invoice tiles. One tile fetches the full invoice list with a GET request; when the
 * reply reaches parseSuccess, the list is stored on InvoiceHelper and the latest-invoices view
 * opens. The other tile records Fragments.Invoice_Search_Invoices as the chosen search and
 * navigates there. Both navigations go through selectFormat, so chosenInvoiceSearch always matches
 * the fragment opened from here.
 */
package com.ixlavio.kinesis.views.fragments.invoices

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import com.ixlavio.kinesis.R
import com.ixlavio.kinesis.baseclasses.BaseFragment
import com.ixlavio.kinesis.constants.Fragments
import com.ixlavio.kinesis.constants.NetworkCalls
import com.ixlavio.kinesis.extensions.fsSend
import com.ixlavio.kinesis.extensions.fsShow
import com.ixlavio.kinesis.helperclasses.InvoiceHelper
import com.ixlavio.kinesis.models.invoicemodels.BaseInvoiceList

class InvoiceTileFragment : BaseFragment() {
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        super.onCreateView(inflater, container, savedInstanceState)

        // Get access to the views used
        val theMainView = inflater.inflate(R.layout.fragment_invoice_tiles, container, false)
        if (theMainView != null) {
            val latestInvoicesButton =
                theMainView.findViewById<RelativeLayout?>(R.id.invoice_button_latest_invoices)
            // Each tap is passed to fsSend with this fragment's ID and a label before the tile
            // acts.
            latestInvoicesButton?.setOnClickListener { view ->
                view?.fsSend(this.fragmentID, "All Invoices")
                callAllInvoices()
            }
        }
        if (theMainView != null) {
            val searchbutton =
                theMainView.findViewById<RelativeLayout?>(R.id.invoice_button_search_invoices)
            searchbutton?.setOnClickListener { view ->
                view?.fsSend(this.fragmentID, "Search Invoices")
                selectFormat(Fragments.Invoice_Search_Invoices)
            }
        }
        // These results are declared non-null, so a layout that lacks any of these IDs fails at
        // this point instead of later.
        val image1: ImageView = theMainView.findViewById(R.id.image_1)
        image1.fsShow()
        val image2: ImageView = theMainView.findViewById(R.id.image_2)
        image2.fsShow()
        val title1: TextView = theMainView.findViewById(R.id.title_1)
        title1.fsShow()
        val title2: TextView = theMainView.findViewById(R.id.title_2)
        title2.fsShow()

        return theMainView
    }

    /**
     * networkCall is set before the GET so that parseSuccess can recognise the reply.
     */
    fun callAllInvoices() {
        this.networkCall = NetworkCalls.Fetch_Invoices
        this.GetNetworkRequest(urlConstructor.FetchInvoiceList())
    }

    override fun parseSuccess(response: String) {
        log.LogLongEntry(response)
        stopSpinner()
        // Replies for any other networkCall are only logged, and they stop the spinner.
        if (this.networkCall == NetworkCalls.Fetch_Invoices) {
            InvoiceHelper.instance.theInvoiceListItem = gson.fromJson(
                response,
                BaseInvoiceList::class.java
            )
            // Navigation goes through selectFormat on the UI thread, so chosenInvoiceSearch is
            // also set to the latest-invoices value.
            this.mActivity?.runOnUiThread {
                selectFormat(Fragments.Invoice_View_Latest_Invoices)
            }
        }
    }

    private fun selectFormat(theFormat: Fragments) {
        // The choice is recorded on the shared helper before navigating, so it is already set when
        // the target fragment is opened.
        InvoiceHelper.instance.chosenInvoiceSearch = theFormat
        NavigateTo(theFormat)
    }

    companion object {
        /**
         * new instance
         */
        fun newInstance(index: Fragments): InvoiceTileFragment {
            val fragment = InvoiceTileFragment()
            val args = Bundle()
            // fragmentID is set on the instance directly, while the ordinal of the same value is
            // stored in the arguments under "index".
            fragment.fragmentID = index
            args.putInt("index", index.ordinal)
            fragment.arguments = args
            return fragment

        }
    }
}
