/*
 * Response holder with a success flag, detail text and a list of event categories.
 */
package com.ixlavio.kinesis.models

class EventVideoList{
    var success = false
    var detail = ""
    var data: ArrayList<VideoEventsCategory> = ArrayList()
}
