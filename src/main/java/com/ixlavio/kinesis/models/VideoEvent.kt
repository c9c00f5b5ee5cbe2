/*
 * Holds one video event's time text and its URL string.
 */
package com.ixlavio.kinesis.models

class VideoEvent {
    var eventTime = ""
    var sssUrl = ""
}
