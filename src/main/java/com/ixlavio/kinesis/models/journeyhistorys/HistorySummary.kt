package com.ixlavio.kinesis.models.journeyhistorys

/**
 * distance is text as sent ("", "0" or "0.0" for none); distanceNum holds it as a number for sorting.
 * duration is "HH:MM".
 */
data class HistorySummary(
    var driver_id: String = "",
    var service_id: String = "",
    var driver_name: String = "",
    var vehicle_registration: String = "",
    var no_journeys: String = "0",
    var distance: String = "",
    var duration: String = "00:00",
    var displayStartDate: String = "",
    var displayEndDate: String = "",
    var distanceNum: Double = 0.0
)
