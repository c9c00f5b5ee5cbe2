package com.ixlavio.kinesis.database.entities

/**
 * Unread notification totals per alert type. Only the row with id 1 is read back.
 */
data class NotificationCount(
    var id: Int = 0,
    var Speeding: Int = 0,
    var OOH: Int = 0,
    var Mileage: Int = 0,
    var Geofence: Int = 0,
    var Idling: Int = 0,
    var PowerLoss: Int = 0
)
