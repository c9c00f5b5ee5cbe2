/*
 * Holds a contact record with optional field errors, where every property has a default so an
 * instance can be built from errors alone.
 */
package com.ixlavio.kinesis.models.contactus

data class ContactUsModel(
    val success: Boolean = true,
    val feedback_id: String = "",
    val created: String = "",
    val user_id: Int = 0,
    val customer_surr_id: String = "",
    val name: String = "",
    val email_address: String = "",
    val comments: String = "",
    val contact_form_type: String = "",
    val contact_number: String = "",
    val callback_time: String = "",
    val errors: ContactError? = null
) {
    /**
     * Success keeps its default of true here, so only the non-null errors marks such an instance
     * as failed.
     */
    constructor(error: ContactError) : this(errors = error)
}
