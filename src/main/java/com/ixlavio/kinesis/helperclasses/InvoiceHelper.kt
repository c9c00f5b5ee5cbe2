/*
 * Keeps invoice search state in one shared companion instance. It fills in a default window, from
 * 30 days ago to today, when the instance is built.
 */
package com.ixlavio.kinesis.helperclasses

import com.ixlavio.kinesis.constants.Fragments
import com.ixlavio.kinesis.models.invoicemodels.BaseInvoiceList

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.GregorianCalendar

class InvoiceHelper {
    companion object {
        @JvmField val instance = InvoiceHelper()
        fun getInstance() = instance
    }
    var chosenInvoiceSearch = Fragments.No_Fragment
    var reportInvoice = ""
    var reportInvoicePDFJSON = ""
    var chosenSearchType = Fragments.No_Fragment
    var theInvoiceListItem: BaseInvoiceList = BaseInvoiceList()

    var endDate = ""
    var startDate = ""
    private val outgoingDateFormat = SimpleDateFormat("dd-MM-yyyy")

    /**
     * `init` runs when `instance` is built, so both dates are set before any caller reads them.
     * Calling `setTimeUp` again moves the window to the current day.
     */
    init {
        setTimeUp()
    }

    fun setTimeUp() {
        val currentDate = Date()
        val gregCal  = GregorianCalendar()
        // `add` rolls across month boundaries: on the 31st of a 31-day month, 30 days back lands
        // on the 1st of that month.
        gregCal.add(Calendar.DAY_OF_MONTH, -30)
        val date30DaysAgo = gregCal.time
        // startDate gets the date 30 days back and endDate gets today, both as dd-MM-yyyy.
        startDate = outgoingDateFormat.format(date30DaysAgo)
        endDate = outgoingDateFormat.format(currentDate)
    }

}
