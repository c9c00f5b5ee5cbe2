/*
 * The parts of a parsed directions route: the encoded line, the bounding corners, the legs whose
 * totals Direction adds up, and coordinates converted to Maps types.
 */
package com.ixlavio.kinesis.models.directions

import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.LatLngBounds

/**
 * The route's line as a Google encoded polyline.
 */
data class OverviewPolyline(val points: String = "")

data class Bounds(val northeast: Location = Location(), val southwest: Location = Location()) {
    /**
     * LatLngBounds takes southwest first, then northeast. With the default corners at 0,0 the
     * result is a single point.
     */
    fun toLatLngBounds() = LatLngBounds(southwest.toLatLng(), northeast.toLatLng())
}

/**
 * distance and duration carry the values that Direction sums, in metres and seconds.
 */
data class Legs(
    val distance: TextValue = TextValue(),
    val duration: TextValue = TextValue(),
    val end_location: Location = Location()
)

data class Location(val lat: Double = 0.0, val lng: Double = 0.0) {
    fun toLatLng() = LatLng(lat, lng)
}
