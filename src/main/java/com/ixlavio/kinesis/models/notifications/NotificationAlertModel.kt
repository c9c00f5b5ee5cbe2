/*
 * Pairs an integer alert type, -1 by default, with its name.
 */
package com.ixlavio.kinesis.models.notifications

data class NotificationAlertModel(
    var alertType: Int = -1,
    var alertName: String = ""
)
