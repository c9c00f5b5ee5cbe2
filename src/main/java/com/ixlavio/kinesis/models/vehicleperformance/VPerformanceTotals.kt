/*
 * Aggregate distance, fuel efficiency and volume with the same keys as a summary row, typed
 * nullable so an explicit JSON null can be held.
 */
package com.ixlavio.kinesis.models.vehicleperformance

import com.google.gson.annotations.SerializedName

data class VPerformanceTotals (
                                @SerializedName("distance"         ) var distance        : String? = "",
                                @SerializedName("fuel_efficiency"  ) var fuel_efficiency : String? = "",
                                @SerializedName("volume"           ) var volume          : String? = ""
)
