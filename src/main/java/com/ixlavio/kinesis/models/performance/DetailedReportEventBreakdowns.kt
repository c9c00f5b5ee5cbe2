package com.ixlavio.kinesis.models.performance

/**
 * One severity band (or, for speeding, one band of speed over the limit with its own
 * eventBreakdowns) with its events and colours.
 */
data class DetailedReportEventBreakdowns(
    var severity_level: String = "",
    var display_text: String = "",
    var speed_unit: String = "",
    var number_of_events: String = "0",
    var displayColours: DetailedReportDisplayColours = DetailedReportDisplayColours(),
    var items: ArrayList<DetailedReportItem> = ArrayList(),
    var eventBreakdowns: ArrayList<DetailedReportEventBreakdowns> = ArrayList()
)
