package com.ixlavio.kinesis.models.journeyhistorys

/**
 * A driver's or vehicle's journeys: groups, each holding days, each holding trips.
 */
data class IndividualJourneyHistory(
    var theGroups: ArrayList<IndividualJourneyGroup> = ArrayList()
)

data class IndividualJourneyGroup(
    var driver_name: String = "",
    var vehicle_registration: String = "",
    var thedays: ArrayList<IndividualJourneyDay> = ArrayList()
)

/**
 * total_duration is in seconds.
 */
data class IndividualJourneyDay(
    var total_distance: Double = 0.0,
    var total_duration: String = "0",
    var thedays: ArrayList<IndividualJourneyTrip> = ArrayList()
)
