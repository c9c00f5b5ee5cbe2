package com.ixlavio.kinesis.models

/**
 * Which of the requested services and drivers have a dashcam; data is null when none was sent.
 */
class HasDashcams {
    var data: DashcamResponse? = null
}
