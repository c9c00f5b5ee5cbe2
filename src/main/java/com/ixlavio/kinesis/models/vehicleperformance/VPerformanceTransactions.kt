/*
 * One fuel card transaction: card type and number, time, product and location, with its volume,
 * distance and fuel efficiency, all as text.
 */
package com.ixlavio.kinesis.models.vehicleperformance

import com.google.gson.annotations.SerializedName

/**
 * The datetime field is kept as a raw string and nothing here parses or formats it.
 */
data class VPerformanceTransactions(
    @SerializedName("card_type") var card_type: String = "",
    @SerializedName("card_no") var card_no: String = "",
    @SerializedName("datetime") var datetime: String = "",
    @SerializedName("product") var product: String = "",
    @SerializedName("location") var location: String = "",
    @SerializedName("volume") var volume: String = "",
    @SerializedName("distance") var distance: String = "",
    @SerializedName("fuel_efficiency") var fuel_efficiency: String = "",
)
