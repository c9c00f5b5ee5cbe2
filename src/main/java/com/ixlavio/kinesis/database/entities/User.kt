package com.ixlavio.kinesis.database.entities

import java.util.Date

/**
 * last_accessed defaults to construction time in epoch milliseconds, so separately built users
 * rarely compare equal.
 */
data class User(
    var user_id: Int = -1,
    var user_first_name: String = "",
    var user_last_name: String = "",
    var user_distance_unit: Int = -1,
    var user_email: String = "",
    var token: String = "",
    var default_customer: String = "",
    // indicates if the user is associated with multiple customer accounts
    var multi_customer: Boolean = false,
    var last_accessed: Long = Date().time
)
