/*
 * Shows one invoice as a horizontal row of number, date and amount. The constructor inflates the
 * invoice_list layout once and keeps its three text views, and populate refills them for each
 * invoice. The date is tried as yyyy-MM-dd, then as dd-MM-yyyy, and is rewritten with the resource
 * date pattern plus "/yyyy". If both parses fail, the raw text is shown. The amount is formatted
 * as currency for the given code, with separate fallbacks for a bad number and for a bad code.
 */
package com.ixlavio.kinesis.views.adapters

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView

import com.ixlavio.kinesis.R
import com.ixlavio.kinesis.common.LoggingService

import java.text.NumberFormat
import java.text.SimpleDateFormat
import java.util.Currency
import java.util.Locale

class InvoiceListCell @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyle: Int = 0, defStyleRes: Int = 0)
    : LinearLayout(context, attrs, defStyle, defStyleRes) {

    private var outgoingDateFormat = SimpleDateFormat("dd/MM/yyyy")
    /**
     * Strict parsing makes "25-12-2023" fail here (day 2023 is out of range), so it reaches the
     * dd-MM-yyyy format instead of rolling over into a wrong date.
     */
    private val incomingDateFormat = SimpleDateFormat("yyyy-MM-dd").apply { isLenient = false }
    private val incomingDateFormat2 = SimpleDateFormat("dd-MM-yyyy")
    private val number: TextView
    private val date: TextView
    private val amount: TextView

    init {
        // Inflated against this view for its layout params but not attached; addView below adds it
        // with full width and wrapped height.
        val content = LayoutInflater.from(context).inflate(R.layout.invoice_list, this, false)
        orientation = HORIZONTAL
        date = content.findViewById(R.id.invoice_date)
        number = content.findViewById(R.id.invoice_number)
        amount = content.findViewById(R.id.invoice_amount)
        addView(content, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT)
    }

    fun populate(theNumber: String, theDate: String, theAmount: String, theCurrency: String) {
        number.text = theNumber
        val resources = this.findViewById<FrameLayout>(R.id.content).resources
        // Rebuilt on each call, e.g. a "dd/MM" resource gives "dd/MM/yyyy", so "2023-12-25" shows
        // as "25/12/2023".
        outgoingDateFormat = SimpleDateFormat(resources?.getString(R.string.dateformat) + "/yyyy")
        var parsedAFormatter = false
        val invoiceDateString = theDate
        LoggingService.sharedService.Log("Parsing the date: $invoiceDateString")
        try {
            LoggingService.sharedService.Log("Attempting: $incomingDateFormat")
            val parsedDate = incomingDateFormat.parse(invoiceDateString)
            date.text = outgoingDateFormat.format(parsedDate!!)
            parsedAFormatter = true
            LoggingService.sharedService.Log("$incomingDateFormat succeeded")
        } catch (e: Exception) {
            LoggingService.sharedService.Log("$incomingDateFormat failed")
        }
        if (!parsedAFormatter) {
            try {
                LoggingService.sharedService.Log("Attempting: $incomingDateFormat2")
                val parsedDate = incomingDateFormat2.parse(invoiceDateString)
                date.text = outgoingDateFormat.format(parsedDate!!)
                LoggingService.sharedService.Log("$incomingDateFormat2 succeeded")
            } catch (e: Exception) {
                LoggingService.sharedService.Log("$incomingDateFormat2 failed")
                date.text = invoiceDateString
            }
        }
        // The default locale is swapped while formatting and restored in finally, even when a
        // parse or lookup throws.
        val oldLocale = Locale.getDefault()
        try {
            Locale.setDefault(Locale(theCurrency))
            // Parsing comes before the currency lookup, so "12.5x" shows as "£12.5x" even when the
            // code is also invalid.
            val amountDouble = theAmount.toDouble()
            val n = NumberFormat.getCurrencyInstance(Locale(theCurrency))
            // An unknown currency code throws IllegalArgumentException, which shows the amount
            // text unchanged.
            n.currency = Currency.getInstance(theCurrency)
            amount.text = n.format(amountDouble)
        } catch (f: NumberFormatException) {
            amount.text = "£$theAmount"
        } catch (e: IllegalArgumentException) {
            amount.text = theAmount
        } finally {
            Locale.setDefault(oldLocale)
        }
    }
}
