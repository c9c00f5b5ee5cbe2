package com.ixlavio.kinesis.models.journeyhistorys

/**
 * One trip. The dates are yyyy-MM-dd'T'HH:mm:ss, the display times HH:mm, duration "HH:MM" and
 * distance text. The first trip of a day also carries the day's totals (full_day_duration in
 * seconds). journeyResponse and imageURL are filled once the trip's route has been loaded.
 */
class IndividualJourneyTrip {
    var date_start_utc = ""
    var date_end_utc = ""
    var display_start_time = ""
    var display_end_time = ""
    var start_address = ""
    var end_address = ""
    var duration = "00:00"
    var distance = ""
    var is_private = false
    var imageURL = ""
    @JvmField var currentJourneyNumber = 0
    var totalDistance = 0.0
    var full_day_date_start_utc = ""
    var full_day_date_end_utc = ""
    var full_day_duration = 0
    @Transient @JvmField var journeyResponse: JourneyResponse? = null

    fun getCurrentJourneyNumber() = currentJourneyNumber

    fun setJourneyResponse(response: JourneyResponse) {
        journeyResponse = response
    }
}
