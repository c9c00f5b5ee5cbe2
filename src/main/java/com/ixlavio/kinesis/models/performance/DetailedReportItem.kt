package com.ixlavio.kinesis.models.performance

/**
 * One event. speed and speed_limit are in speed_unit; idle_time is the idle length as text.
 */
data class DetailedReportItem(
    var datetime: String = "",
    var date_text: String = "",
    var time_text: String = "",
    var lat: Double = 0.0,
    var lon: Double = 0.0,
    var severity_level: String = "",
    var severity_text: String = "",
    var speed: String = "",
    var speed_limit: String = "",
    var speed_unit: String = "",
    var percentage_over_speed_limit: String = "",
    var idle_time: String = "",
    var video_url: String = "",
    @JvmField var is_private: Boolean = false
) {
    fun is_private() = is_private
}
