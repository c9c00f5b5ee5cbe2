package com.ixlavio.kinesis.interfaces

interface JourneyHistorySelectionInterface {
    /**
     * Only distance may be null; start and end are passed as strings.
     */
    fun SelectWithDates(start: String, end: String,  duration: Int, distance: String?, useUTC: Boolean)
}
