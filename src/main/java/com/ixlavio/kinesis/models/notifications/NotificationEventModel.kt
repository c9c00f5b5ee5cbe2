/*
 * Carries one notification event's time, place, speed and odometer readings; every field has a
 * default, so it builds with no arguments.
 */
package com.ixlavio.kinesis.models.notifications

data class NotificationEventModel(
    var dateTime: String = "",
    var alertTypeId: Int = -1,
    var address: String = "",
    var pulseAlertId: String = "",
    var timestamp: Long = 0,
    var latitude: Double = 0.0,
    var longitude: Double = 0.0,
    var speed: Int = 0,
    var roadSpeedLimit: Int = 0,
    var odometerValue: Long = 0,
    var journeyStartLongitude: Double = 0.0,
    var journeyStartLatitude: Double = 0.0,
    var speedUnit: String = "",
    var odometerUnit: String = ""
)
