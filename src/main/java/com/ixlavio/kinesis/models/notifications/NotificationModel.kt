package com.ixlavio.kinesis.models.notifications

/**
 * One alert notification as fetched, with its delivery state flags.
 */
data class NotificationModel(
    var notificationId: String = "",
    var isSent: Boolean = false,
    var isSeen: Boolean = false,
    var isRead: Boolean = false,
    var data: NotificationDataModel = NotificationDataModel()
)
