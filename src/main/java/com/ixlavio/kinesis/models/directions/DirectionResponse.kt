package com.ixlavio.kinesis.models.directions

import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.LatLngBounds
import com.google.android.gms.maps.model.PolylineOptions

/**
 * A route ready for the map: duration in seconds, distance in metres.
 */
data class DirectionResponse(
    val status: String,
    var polylineOptions: PolylineOptions? = null,
    var endLatLng: LatLng? = null,
    var latLngBounds: LatLngBounds? = null,
    var duration: Int = 0,
    var distance: Double = 0.0
)
