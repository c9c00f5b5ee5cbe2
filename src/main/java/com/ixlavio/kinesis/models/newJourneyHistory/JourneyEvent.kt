/*
 * A telemetry point in the newer journey history, copied field by field into JourneyData for
 * playback and pins.
 */
package com.ixlavio.kinesis.models.newJourneyHistory

import com.ixlavio.kinesis.models.journeyhistorys.JourneyData

/**
 * One telemetry point of a journey.
 */
class JourneyEvent {
    @JvmField var lat = 0.0
    @JvmField var lon = 0.0
    var location = ""
    var date_text = ""
    var time_text = ""
    var event_type_text = ""
    var event_type = ""
    var severity_level = ""
    var speed = ""
    var speed_limit_text = ""
    var speed_measure_text = ""
    var percentage_over_speed_limit = 0
    var event_name = ""
    var icon_id = 0

    fun getLat() = lat

    fun getLon() = lon

    /**
     * Copies every field. location goes into eventLocation, event_name into eventName and icon_id
     * into iconId. A field added to both classes has to be copied here by hand.
     */
    fun convertJourneyEvent(): JourneyData {
        val data = JourneyData(lat, lon)
        data.eventLocation = location
        data.date_text = date_text
        data.time_text = time_text
        data.event_type_text = event_type_text
        data.event_type = event_type
        data.severity_level = severity_level
        data.speed = speed
        data.speed_limit_text = speed_limit_text
        data.speed_measure_text = speed_measure_text
        data.percentage_over_speed_limit = percentage_over_speed_limit
        data.eventName = event_name
        data.iconId = icon_id
        return data
    }
}
