package com.ixlavio.kinesis.models.performance

/**
 * Event counts for the period; idlingDuration is in seconds.
 */
data class EventSummaryTotals(
    var speeding_events: Int = 0,
    var acceleration_events: Int = 0,
    var braking_events: Int = 0,
    var cornering_events: Int = 0,
    var idlingDuration: Int = 0
)
