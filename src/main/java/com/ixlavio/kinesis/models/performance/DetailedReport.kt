package com.ixlavio.kinesis.models.performance

/**
 * The events of one type for a period: by severity (eventBreakdowns) or, for idling, as a flat
 * list (items).
 */
data class DetailedReport(
    var distance_unit: String = "",
    var data: DetailedReportData = DetailedReportData()
)

data class DetailedReportData(
    var eventBreakdowns: ArrayList<DetailedReportEventBreakdowns> = ArrayList(),
    var items: ArrayList<DetailedReportItem> = ArrayList()
)
