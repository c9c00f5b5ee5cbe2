package com.ixlavio.kinesis.views.adapters

import android.app.Activity
import android.content.res.Resources
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.TextView

import com.ixlavio.kinesis.R
import com.ixlavio.kinesis.common.LoggingService
import com.ixlavio.kinesis.models.invoicemodels.InvoiceListItem

import java.text.NumberFormat
import java.text.SimpleDateFormat
import java.util.Currency
import java.util.Locale

/**
 * Binds invoice rows to R.layout.invoice_list, reusing row views through ViewHolder.
 */
class InvoiceAdapter(private val mActivity : Activity, values : MutableList<InvoiceListItem>) : ArrayAdapter<InvoiceListItem>(mActivity, R.layout.invoice_list,values)
{
    private var outgoingDateFormat = SimpleDateFormat("dd/MM/yyyy")
    private val incomingDateFormat = SimpleDateFormat("yyyy-MM-dd")
    private val incomingDateFormat2 = SimpleDateFormat("dd-MM-yyyy")

    class ViewHolder {
        var invoiceDate: TextView? = null
        var invoiceNumber: TextView? = null
        var invoiceAmount: TextView? = null
    }
    override fun getView(position:Int, convertView: View?, parent:ViewGroup):View{

        var localConvertView = convertView
        // A ViewHolder keeps references to children views to avoid unneccessary calls
        // to findViewById() on each row.

        var holder: ViewHolder? = null

        // When convertView is not null, we can reuse it directly, there is no need
        // to re-inflate it. We only inflate a new View when the convertView supplied
        // by ListView is null.
        if (localConvertView == null) {
            val layoutInflater =  mActivity.layoutInflater
            localConvertView = layoutInflater.inflate(R.layout.invoice_list, null)

            // Creates a ViewHolder and store references to the three children views
            // we want to bind data to.
            holder = ViewHolder()
            holder.invoiceDate = localConvertView.findViewById<View>(R.id.invoice_date) as TextView
            holder.invoiceNumber = localConvertView.findViewById<View>(R.id.invoice_number) as TextView
            holder.invoiceAmount = localConvertView.findViewById(R.id.invoice_amount) as TextView
            localConvertView.tag = holder

        }
        else{

            // Get the ViewHolder back to get fast access to the TextViews.
            holder = localConvertView.tag as ViewHolder

        }
        // Bind the data efficiently with the holder.
        val invoice = getItem(position)

        var parsedAFormatter:Boolean = false
        // Throws if getItem returns null for this position.
        val invoiceDateString = invoice!!.invoice_date
        val resources: Resources? = mActivity.resources
        // Rebuilt on every row: the day and month order comes from the localized string resource,
        // and the year is appended after a slash.
        outgoingDateFormat = SimpleDateFormat(resources?.getString(R.string.dateformat) + "/yyyy")

        LoggingService.sharedService.Log("Parsing the date: $invoiceDateString")
        // Strings with '-' at index 2, such as "05-03-2024", go straight to the dd-MM-yyyy parser,
        // as do strings of three characters or fewer; others, such as "2024-03-05", try yyyy-MM-dd
        // first.
        if(invoiceDateString.length > 3 && invoiceDateString[2].toString() != "-"){
            try {
              LoggingService.sharedService.Log("Attempting: " + incomingDateFormat.toPattern())
              val parsedDate = incomingDateFormat.parse(invoiceDateString)
              holder.invoiceDate?.text = (outgoingDateFormat.format(parsedDate))
              parsedAFormatter=true
              LoggingService.sharedService.Log(incomingDateFormat.toPattern() + " succeeded")
          }
          catch(e:Exception){
              LoggingService.sharedService.Log(incomingDateFormat.toPattern() + " failed")
          }
        }
        // If this parser also fails, the raw string is shown unchanged.
        if(!parsedAFormatter){
            try{
                LoggingService.sharedService.Log("Attempting: " + incomingDateFormat2.toPattern())
                val parsedDate = incomingDateFormat2.parse(invoiceDateString)
                holder.invoiceDate?.text = outgoingDateFormat.format(parsedDate)
                LoggingService.sharedService.Log(incomingDateFormat2.toPattern() + " succeeded")
            }catch(e:Exception){
                LoggingService.sharedService.Log(incomingDateFormat2.toPattern() + " failed")
                holder.invoiceDate?.text = invoiceDateString
            }
        }

        holder.invoiceNumber?.text = invoice.invoice_no
        val oldLocale = Locale.getDefault()
        try{
            // The default locale is swapped only while formatting and is always restored in
            // finally, even when formatting throws.
            Locale.setDefault(Locale(invoice.invoice_currency))
            val amountDouble = invoice.invoice_amount.toDouble()
            // A non-numeric amount is caught below; for example, "12.5x" is shown as "£12.5x". A
            // currency code that is not valid shows the amount as it is.
            val n: NumberFormat = NumberFormat.getCurrencyInstance(Locale(invoice.invoice_currency))
            n.currency = Currency.getInstance(invoice.invoice_currency)
            holder.invoiceAmount?.text = n.format(amountDouble)
        }catch(f:NumberFormatException)
        {
            holder.invoiceAmount?.text = "£" + invoice.invoice_amount

        }catch(e:IllegalArgumentException)
        {
            holder.invoiceAmount?.text = invoice.invoice_amount
        }finally{
            Locale.setDefault(oldLocale)
        }
        return localConvertView!!
    }
}
