package com.ixlavio.kinesis.models.journeyhistorys

/**
 * Journey totals for a period: one row per driver or vehicle, and the total of all rows.
 */
data class History(
    var hSummary: ArrayList<HistorySummary> = ArrayList(),
    var hTotal: HistorySummary = HistorySummary()
)
