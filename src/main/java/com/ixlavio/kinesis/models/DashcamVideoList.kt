/*
 * Wraps a list of Dashcam entries together with a success flag.
 */
package com.ixlavio.kinesis.models

class DashcamVideoList{
    var data:ArrayList<Dashcam> = ArrayList()
    var success = false

}
