package com.ixlavio.kinesis.models.performance

/**
 * strong and light are colour strings such as "#D0021B"; strongInt and lightInt are colour
 * resources, used when the colours come from a score rather than the server.
 */
data class DetailedReportDisplayColours(
    var strong: String = "",
    var name: String = "",
    var light: String = "",
    var strongInt: Int = 0,
    var lightInt: Int = 0
)
