/*
 * Holds a notification's device details as mutable strings, each defaulting to empty.
 */
package com.ixlavio.kinesis.models.notifications

data class NotificationDeviceModel(
    var serviceId: String = "",
    var driverName: String = "",
    var vehicleRegistration: String = "",
    var updatedAt: String = ""
)
