package com.ixlavio.kinesis.models.performance

/**
 * One driver's or vehicle's row. driverScore is text ("-" for none); driverScoreInt is -1 until
 * it has been converted from it.
 */
data class EventSummaryStatistics(
    var driver_id: String = "",
    var service_id: String = "",
    var driverName: String = "",
    var vehicleRegistration: String = "",
    var driverScore: String = "-",
    var driverScoreInt: Int = -1,
    var speedingScore: Int = -1,
    var numberOfEvents: String = "0"
)
