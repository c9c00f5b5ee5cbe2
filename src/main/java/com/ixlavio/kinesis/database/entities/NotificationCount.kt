package com.ixlavio.kinesis.database.entities

/**
 * Unread notification totals per alert type. Only the row with id 1 is read back.
 */
data class NotificationCount(
    var id: Int = 0,
    var speeding: Int = 0,
    var OOH: Int = 0,
    var mileage: Int = 0,
    var geofence: Int = 0,
    var idling: Int = 0,
    var powerLoss: Int = 0
)
