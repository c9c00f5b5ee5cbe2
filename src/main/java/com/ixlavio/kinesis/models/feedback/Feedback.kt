/*
 * Holds one customer's rating and written review, with the device model and date kept as strings.
 */
package com.ixlavio.kinesis.models.feedback

data class Feedback(
    var customer_id: String = "",
    var date: String = "",
    var device_model: String = "",
    var rating: Int = 0,
    var review: String = "",
)
