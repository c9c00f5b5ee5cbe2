/*
 * Groups video events under a service id together with an event count.
 */
package com.ixlavio.kinesis.models

class VideoEventsCategory {
    var high_events: ArrayList<VideoEvent> = ArrayList()
    var number_of_events = 0
    var serviceId = ""
}
