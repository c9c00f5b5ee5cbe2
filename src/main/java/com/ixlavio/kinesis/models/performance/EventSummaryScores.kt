package com.ixlavio.kinesis.models.performance

/**
 * Scores out of 100 as text, "-" when there is none. date names the day when this is a graph
 * column.
 */
data class EventSummaryScores(
    var date: String = "",
    var driverScore: String = "-",
    var speedingScore: String = "-",
    var acceleratingScore: String = "-",
    var brakingScore: String = "-",
    var corneringScore: String = "-"
) {
    /**
     * The graph views: 0 overall, 1 speeding, 3 braking, 4 acceleration.
     */
    fun scoreFor(view: Int): String = when (view) {
        1 -> speedingScore
        3 -> brakingScore
        4 -> acceleratingScore
        else -> driverScore
    }
}
