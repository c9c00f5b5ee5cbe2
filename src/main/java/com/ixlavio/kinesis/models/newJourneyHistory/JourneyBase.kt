package com.ixlavio.kinesis.models.newJourneyHistory

import com.ixlavio.kinesis.common.LoggingService

/**
 * A period's journeys with their telemetry, one JourneySection per journey.
 */
class JourneyBase {
    var journeyList: ArrayList<JourneySection> = ArrayList()

    /**
     * Logs each journey's times and number of events.
     */
    fun Listit() {
        for (journey in journeyList) {
            LoggingService.sharedService.Log("Journey ${journey.startTime} - ${journey.endTime}: ${journey.eventList.size} events")
        }
    }
}

class JourneySection {
    var startTime = ""
    var endTime = ""
    var eventList: ArrayList<JourneyEvent> = ArrayList()
}
