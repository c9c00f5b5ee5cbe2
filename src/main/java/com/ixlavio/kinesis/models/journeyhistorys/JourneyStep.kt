/*
 * Mutable step record that pairs a JourneyData list with distance, duration and start and end
 * times, all kept as strings.
 */
package com.ixlavio.kinesis.models.journeyhistorys

class JourneyStep {
    var journeyDataList: ArrayList<JourneyData> = ArrayList()
        get() = field
        set(value) {
            field = value
        }

    /**
     * Alias for journeyDataList: both names read and write the same backing list, so assigning
     * either one replaces both.
     */
    var data: ArrayList<JourneyData>
        get() = journeyDataList
        set(value) {
            journeyDataList = value
        }

    var distance: String = "0"
        get() = field
        set(value) {
            field = value
        }

    var duration: String = "0"
        get() = field
        set(value) {
            field = value
        }

    var startTime: String = ""
        get() = field
        set(value) {
            field = value
        }

    var endTime: String = ""
        get() = field
        set(value) {
            field = value
        }

    /**
     * Labels fields with journey_ prefixes, so data appears as journey_data.
     */
    override fun toString(): String {
        return super.toString() + ", journey_distance: " + distance + ", journey_duration: " + duration + ", journey_start_time: " + startTime + ", journey_end_time: " + endTime + ", journey_data: " + journeyDataList
    }
}
