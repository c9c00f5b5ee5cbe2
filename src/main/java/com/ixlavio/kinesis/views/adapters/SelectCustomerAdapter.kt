/*
 * Binds each Customer to a row that shows only its name. The row layout is inflated once, and its
 * text view is cached in a ViewHolder kept as the view's tag, so recycled rows skip the lookup.
 */
package com.ixlavio.kinesis.views.adapters

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.TextView

import com.ixlavio.kinesis.R
import com.ixlavio.kinesis.database.entities.Customer

class SelectCustomerAdapter(private val mActivity: Activity, values: List<Customer>) : ArrayAdapter<Customer>(mActivity, R.layout.list_select_customer,values) {

    class ViewHolder {
        var customer: TextView? = null
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        var convertView = convertView
        if (convertView == null) {
            val layoutInflater =
                mActivity.layoutInflater
            convertView = layoutInflater.inflate(R.layout.list_select_customer, null)
            val holder =
                ViewHolder()
            holder.customer = convertView.findViewById(R.id.text_scf_customer)
            // Stored so that later calls passing this recycled view read the cached holder instead
            // of searching the layout again.
            convertView.tag = holder
        }


        val appDetail: Customer = getItem(position)!!
        val holder = convertView?.tag as ViewHolder

        holder.customer?.text = appDetail.customer_name

        return convertView!!

    }
}
