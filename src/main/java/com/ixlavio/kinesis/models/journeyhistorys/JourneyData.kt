package com.ixlavio.kinesis.models.journeyhistorys

/**
 * One point of a journey, with the playback details of that moment. A point with an eventName
 * gets a pin; iconId picks it (MapHelper.findPinFor(Int)).
 */
data class JourneyData(val latitude: Double, val longitude: Double) {
    var eventLocation = ""
    var date_text = ""
    var time_text = ""
    var event_type_text = ""
    var event_type = ""
    var severity_level = ""
    var speed = ""
    var speed_limit_text = ""
    var speed_measure_text = ""
    var percentage_over_speed_limit = 0
    var eventName = ""
    var iconId = 0
}
