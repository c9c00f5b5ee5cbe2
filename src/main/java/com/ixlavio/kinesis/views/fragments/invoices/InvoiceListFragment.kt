/*
 * Creates a fragment tagged with a Fragments value and inflates a fixed layout with no listeners
 * or data of its own.
 */
package com.ixlavio.kinesis.views.fragments.invoices

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.ixlavio.kinesis.R
import com.ixlavio.kinesis.baseclasses.BaseFragment
import com.ixlavio.kinesis.constants.Fragments

class InvoiceListFragment : BaseFragment() {

    companion object {
        /**
         * Stores the Fragments value on fragmentID and its ordinal under "index" in the arguments,
         * the same way the date picker does.
         */
        fun newInstance(index: Fragments): InvoiceListFragment {
            val fragContent = InvoiceListFragment()
            val args = Bundle()
            fragContent.fragmentID = index
            args.putInt("index", index.ordinal)
            fragContent.arguments = args
            return fragContent
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        super.onCreateView(inflater, container, savedInstanceState)
        val v = inflater.inflate(R.layout.fragment_contact_us, container, false)

        return v
    }
}
