/*
 * Gson model for a vehicle performance report: per-service summaries, a totals block, and the
 * distance unit and fuel efficiency label text sent alongside them.
 */
package com.ixlavio.kinesis.models.vehicleperformance

import com.google.gson.annotations.SerializedName
import java.util.ArrayList

/**
 * Every parameter has a default, so Kotlin emits a no-argument constructor and keys absent from
 * the JSON keep these empty values.
 */
data class VPerformance (
                        @SerializedName("summaries") var summaries : ArrayList<VPerformanceSummary> = arrayListOf(),
                        @SerializedName("totals") var totals : VPerformanceTotals = VPerformanceTotals(),
                        @SerializedName("distance_unit") var distance_unit : String = "",
                        @SerializedName("fuel_efficiency_measure_text") var fuel_efficiency_measure_text : String = ""
)
