/*
 * Turns a push-message Bundle of string extras into a stored notification record, and builds a
 * fixed sample record. Numeric extras go through the lenient converters, so missing or malformed
 * fields become 0 rather than failing. Missing text fields become empty strings.
 */
package com.ixlavio.kinesis.helpermethods

import android.os.Bundle
import com.ixlavio.kinesis.common.LoggingService
import com.ixlavio.kinesis.constants.Constants
import com.ixlavio.kinesis.database.entities.NotificationEntry
import com.ixlavio.kinesis.views.activities.KinesisActivity

fun createNotificationFrom(item: Bundle): NotificationEntry? {
    var notification: NotificationEntry? = null
    var typeString: String? = null
    var longitudeString: String? = null
    var latitudeString: String? = null
    var speedString: String? = null
    var speedThresholdString: String? = null
    var odometerValueString: String? = null
    val type: Int
    val longitude: Double
    val latitude: Double
    val speed: Int
    val speedThreshold: Int
    val odometerValue: Long
    typeString = item.getString("type")
    longitudeString = item.getString("longitude")
    latitudeString = item.getString("latitude")
    speedString = item.getString("speed")
    speedThresholdString = item.getString("speedThreshold")
    odometerValueString = item.getString("odometerValue")
    // Each converter returns 0 on null or unparseable text and logs the parse error; for example,
    // a "speed" of "12.5" becomes 0 because it is not an Int.
    type = convertToInt(typeString)
    longitude = convertToDouble(longitudeString)
    latitude = convertToDouble(latitudeString)
    speed = convertToInt(speedString)
    speedThreshold = convertToInt(speedThresholdString)
    odometerValue = convertToLong(odometerValueString)

    LoggingService.sharedService.Log(item.toString() + "ALERT ID = " + type)
    // Only types in the allowed set create and persist an entry; any other type returns null
    // without touching the database.
    if (Constants.ALLOWED_NOTIFICATION_TYPES.contains(type)) {
        notification = NotificationEntry(item.getString("notificationId") ?: "", true, true, true, false, false, type, item.getString("driverName") ?: "", speed, speedThreshold, odometerValue, longitude, latitude, item.getString("time") ?: "", type, "", "", longfromLocalString(
                item.getString("createdAt") ?: ""), latitude, longitude, item.getString("serviceId") ?: "", item.getString("driverName") ?: "", item.getString("vehicleRegistration") ?: "", item.getString("time") ?: "", item.getString("speedUnit") ?: "", item.getString("odometerUnit") ?: "")
        // The safe calls skip the insert when no database is set, but the built entry is still
        // returned.
        KinesisActivity.database?.notificationDao()?.insertNotification(notification)
        LoggingService.sharedService.Log("Notification Created - $notification")
    }
    return notification
}

/**
 * Builds a record from constant values and writes nothing to the database.
 */
fun createFakeNotification(): NotificationEntry {

return NotificationEntry("FAKE-ID", true, true, true, true, true, 1, "Alex Carter", 0, 0, 0L, -1.524, 54.1361, "", 1, "", "", 0L, 54.1361, -1.524, "XXX","Alex Carter", "AB12 CDE", "")

}
