/*
 * Holds InvoiceListItem results with a success flag and detail text, which default to an empty
 * list, false and an empty string.
 */
package com.ixlavio.kinesis.models.invoicemodels

data class BaseInvoiceList(var results: ArrayList<InvoiceListItem> = arrayListOf(), var success: Boolean = false, var detail: String = "")
