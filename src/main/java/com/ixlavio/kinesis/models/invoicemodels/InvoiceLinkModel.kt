/*
 * Carries an invoice URL and a success flag; a default instance has an empty URL and false.
 */
package com.ixlavio.kinesis.models.invoicemodels

data class InvoiceLinkModel(var invoice_url: String = "", var success: Boolean = false)
