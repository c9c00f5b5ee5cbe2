/*
 * One summary row, keyed by driver, registration and service id, holding its distance, fuel
 * efficiency and volume as text plus its own transaction list.
 */
package com.ixlavio.kinesis.models.vehicleperformance

import com.google.gson.annotations.SerializedName
import java.util.ArrayList

/**
 * Numeric figures stay as strings, so nothing here parses them. When the key is missing, the
 * transaction list defaults to a fresh empty list for each instance.
 */
data class VPerformanceSummary (
                                @SerializedName("distance") var distance : String = "",
                                @SerializedName("fuel_efficiency") var fuel_efficiency : String = "",
                                @SerializedName("volume") var volume : String = "",
                                @SerializedName("driver_name") var driver_name : String = "",
                                @SerializedName("vehicle_registration") var vehicle_registration : String = "",
                                @SerializedName("service_id") var service_id : String = "",
                                @SerializedName("transaction_list") var transaction_list : ArrayList<VPerformanceTransactions> = arrayListOf()
)
