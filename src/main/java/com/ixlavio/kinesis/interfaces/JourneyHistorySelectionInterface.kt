package com.ixlavio.kinesis.interfaces

interface JourneyHistorySelectionInterface {
    /**
     * Start, end and distance are passed as strings.
     */
    fun SelectWithDates(start: String, end: String,  duration: Int, distance: String, useUTC: Boolean)
}
