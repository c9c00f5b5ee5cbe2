/*
 * Holds lists of error strings for each contact field, with every list defaulting to null.
 */
package com.ixlavio.kinesis.models.contactus

data class ContactError(
    var contact_number: ArrayList<String>? = null,
    var user_id: ArrayList<String>? = null,
    var comments: ArrayList<String>? = null,
    var customer_surr_id: ArrayList<String>? = null,
    var invoice: ArrayList<String>? = null
)
