/*
 * Shows a menu of four invoice search methods. Tapping a row sends an analytics event through
 * fsSend with this fragment's ID and a label, then calls selectFormat with the matching Fragments
 * value. selectFormat stores that value as chosenSearchType on the InvoiceHelper singleton and
 * navigates to the same value. The choice is therefore saved in shared state before the next
 * screen opens. newInstance sets fragmentID, which each click handler passes to fsSend.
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
import com.ixlavio.kinesis.extensions.fsSend
import com.ixlavio.kinesis.extensions.fsShow
import com.ixlavio.kinesis.helperclasses.InvoiceHelper

class InvoiceSearchByFragment : BaseFragment() {

    /******************************************************************/
    /*******************Instance Lifecycle Methods*******************/
    /******************************************************************/

    /**
     * Initialising the various fragment options'
     */

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // The view returned by super.onCreateView is ignored; this fragment inflates and returns
        // its own layout.
        super.onCreateView(inflater, container, savedInstanceState)
        // Inflate this fragment layout ...
        val root = inflater.inflate(R.layout.fragment_invoice_search_by, container, false)

        //Search by Amount
        root?.findViewById<RelativeLayout>(R.id.invoice_button_search_by_amount)?.setOnClickListener { view ->
            view?.fsSend(fragmentID, "Amount")
            // Each row pairs its analytics label with one Fragments destination, so the label and
            // the destination must be changed together.
            selectFormat(Fragments.Invoice_Search_By_Amount)
        }

        //Search by Month
        root?.findViewById<RelativeLayout>(R.id.invoice_button_search_by_month)?.setOnClickListener { view ->
            view?.fsSend(fragmentID, "Month")
            selectFormat(Fragments.Invoice_Search_By_Month)
        }

        //Search by Date-Range
        root?.findViewById<RelativeLayout>(R.id.invoice_button_search_by_date_range)?.setOnClickListener { view ->
            view?.fsSend(fragmentID, "DateRange")
            selectFormat(Fragments.Invoice_Search_By_Date_Range)
        }

        //Search by Invoice Number
        root?.findViewById<RelativeLayout>(R.id.invoice_button_search_by_invoice_number)?.setOnClickListener { view ->
            view?.fsSend(fragmentID, "Invoice Number")
            selectFormat(Fragments.Invoice_Search_By_Invoice_Number)
        }

        root.findViewById<ImageView>(R.id.image_1).fsShow()

        root.findViewById<ImageView>(R.id.image_2).fsShow()

        root.findViewById<TextView>(R.id.title_1).fsShow()

        root.findViewById<TextView>(R.id.title_2).fsShow()

        root.findViewById<ImageView>(R.id.image_3).fsShow()

        root.findViewById<ImageView>(R.id.image_4).fsShow()

        root.findViewById<TextView>(R.id.title_3).fsShow()

        root.findViewById<TextView>(R.id.title_4).fsShow()

        return root
    }

    /**
     * Selecting the various fragment options'
     */
    private fun selectFormat(theFormat: Fragments) {
        // One Fragments value is used both as the saved search type and as the navigation target.
        // It is written to the helper before NavigateTo runs, so the helper already holds the
        // choice when navigation starts.
        InvoiceHelper.getInstance().chosenSearchType = theFormat
        NavigateTo(theFormat)
    }


    companion object {
        /**
         * Instantiates a new instance of this class
         * @param index the associated enum index
         * @return an instance of this class
         */
        fun newInstance (index: Fragments): InvoiceSearchByFragment {
            //Create new instance
            val fragment = InvoiceSearchByFragment()

            //Create bundle and add it to the fragment
            val bundle = Bundle()
            // fragmentID is set directly on the instance, while the bundle keeps only the enum's
            // ordinal under "index". For example, the constant in position 2 is stored as 2.
            fragment.fragmentID = index
            bundle.putInt("index", index.ordinal)

            fragment.arguments = bundle

            //Return new fragment instance
            return fragment
        }
    }

}
