/*
 * Wraps the per-type notification counts with a message and a success flag.
 */
package com.ixlavio.kinesis.models.notifications

data class NotificationCountModel(
    var message: String = "",
    var success: Boolean = false,
    var data: NotificationCountDataModel = NotificationCountDataModel()
)
