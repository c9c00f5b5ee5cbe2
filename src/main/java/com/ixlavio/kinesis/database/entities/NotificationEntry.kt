/*
 * Describes one alert record that is stored as a Room table row and read from or written as JSON
 * through Gson. The event id is the row key, and snake_case JSON keys map onto the properties. The
 * sent, seen, read, confirmed and uploaded flags and dateTime carry no JSON name, so Gson uses
 * their property names.
 */
package com.ixlavio.kinesis.database.entities

import androidx.annotation.NonNull
import androidx.room.Entity
import androidx.room.PrimaryKey
import com.google.gson.annotations.SerializedName

/**
 * Room keys each row by notificationId with autoGenerate off, so the caller must supply the id.
 * Every parameter has a default, which gives the class a no-argument constructor.
 */
@Entity
data class NotificationEntry(

    @PrimaryKey(autoGenerate = false)
    @NonNull
    @SerializedName("event_id")
    var notificationId: String = "",

    var isSent: Boolean = false,

    var isSeen: Boolean = false,

    var isRead: Boolean = false,

    var isConfirmed: Boolean = false,

    var isUploaded: Boolean = false,

    @SerializedName("alert_sub_type")
    var alertType: Int = -1,

    @SerializedName("alert_name")
    var alertName: String = "",

    @SerializedName("speed")
    var speed: Int = 0,

    @SerializedName("speed_limit")
    var roadSpeedLimit: Int = 0,

    @SerializedName("odometer")
    var odometerValue: Long = 0L,

    @SerializedName("journey_longitude")
    var journeyStartLongitude: Double = 0.0,

    @SerializedName("journey_latitude")
    var journeyStartLatitude: Double = 0.0,

    var dateTime: String = "",

    @SerializedName("alert_type")
    var alertTypeId: Int = -1,

    @SerializedName("address")
    var address: String = "",

    @SerializedName("alert_id")
    var pulseAlertId: String = "",

    @SerializedName("timestamp")
    var timestamp: Long = 0L,

    @SerializedName("latitude")
    var latitude: Double = 0.0,

    @SerializedName("longitude")
    var longitude: Double = 0.0,

    @SerializedName("did")
    var serviceId: String = "",

    @SerializedName("driver_name")
    var driverName: String = "",

    @SerializedName("vehicle_reg")
    var vehicleRegistration: String = "",

    @SerializedName("date_updated")
    var updatedAt: String = "",

    @SerializedName("speed_unit")
    var speedUnit: String = "",

    @SerializedName("odometer_unit")
    var odometerUnit: String = ""
)
