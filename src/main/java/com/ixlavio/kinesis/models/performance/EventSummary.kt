package com.ixlavio.kinesis.models.performance

import com.ixlavio.kinesis.java.GraphLayouts.GraphContainer

/**
 * Event scores for a period: one row per driver or vehicle, their averages and totals, and the
 * averages day by day for the graph.
 */
data class EventSummary(
    var summariesList: ArrayList<EventSummaryStatistics> = ArrayList(),
    var average: EventSummaryScores = EventSummaryScores(),
    var total: EventSummaryTotals = EventSummaryTotals(),
    var days: ArrayList<EventSummaryScores> = ArrayList()
) {
    /**
     * The first row, or an empty one when there are none.
     */
    val firstSummaryList: EventSummaryStatistics
        get() = summariesList.firstOrNull() ?: EventSummaryStatistics()

    /**
     * Fills the weekly graph with one column per day, showing the score for the given view.
     */
    fun fillGraph(view: Int) {
        GraphContainer.weelkly.clear()
        for (day in days) {
            GraphContainer.weelkly.add(GraphContainer(day.scoreFor(view), day.date))
        }
    }

    fun getTotalValue(view: Int): String = average.scoreFor(view)
}
