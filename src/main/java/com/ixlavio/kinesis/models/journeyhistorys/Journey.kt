package com.ixlavio.kinesis.models.journeyhistorys

/**
 * The steps of a service's or driver's journeys; duration is in milliseconds.
 */
class Journey {
    var id = ""
    var showPlayback = false
    var duration: Long = 0
    var journeys: ArrayList<JourneyStep> = ArrayList()
}
