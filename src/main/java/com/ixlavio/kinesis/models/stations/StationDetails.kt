/*
 * Holds one station record read by Gson, each property filled from the JSON key in its
 * SerializedName annotation, not from its own name.
 */
package com.ixlavio.kinesis.models.stations

import com.google.gson.annotations.SerializedName

import java.util.ArrayList

/**
 * Every parameter has a default, so Kotlin adds a no-argument constructor; Gson uses it, and
 * absent keys leave empty strings, zeros or an empty list.
 */
data class StationDetails(
    @SerializedName("name") var name: String = "",
    @SerializedName("get_address_string_plain") var plainAddress: String = "",
    @SerializedName("zone") var zone: String = "",
    @SerializedName("getTitleCaseName") var titleCaseName: String = "",
    @SerializedName("sprite_ident") var sprite_ident: String = "",
    @SerializedName("icon_url") var icon_url: String = "",
    @SerializedName("id") var siteId: Long = 0L,
    @SerializedName("lon") var longitude: Double = 0.0,
    @SerializedName("getSiteNumber") var getSiteNumber: Long = 0L,
    @SerializedName("site_distance") var site_distance: Double = 0.0,
    @SerializedName("phone") var phone: String = "",
    @SerializedName("get_network_details") var network_details: String = "",
    @SerializedName("lat") var latitude: Double = 0.0,
    @SerializedName("get_address_array") var address_array: ArrayList<String> = arrayListOf()
)
