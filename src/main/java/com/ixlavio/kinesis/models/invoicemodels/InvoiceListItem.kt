/*
 * Describes one invoice by number, date, amount and currency, all kept as strings that default to
 * empty.
 */
package com.ixlavio.kinesis.models.invoicemodels

data class InvoiceListItem(var invoice_no: String = "", var invoice_date: String = "", var invoice_amount: String = "", var invoice_currency: String = "")
