/*
 * Bundles alert, device and event models into one notification; each part defaults to an empty
 * instance.
 */
package com.ixlavio.kinesis.models.notifications

data class NotificationDataModel(
    var alert: NotificationAlertModel = NotificationAlertModel(),
    var device: NotificationDeviceModel = NotificationDeviceModel(),
    var event: NotificationEventModel = NotificationEventModel()
)
