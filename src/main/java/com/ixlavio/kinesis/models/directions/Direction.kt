package com.ixlavio.kinesis.models.directions

import com.google.android.gms.maps.model.PolylineOptions
import com.google.maps.android.PolyUtil

/**
 * A directions answer in the Google Directions layout: a status and its routes.
 */
data class Direction(
    val status: String = "",
    val routes: List<Route> = ArrayList()
) {
    /**
     * Reads the first route: its line, bounds, the end of its last leg, and the summed
     * duration (seconds) and distance (metres) of its legs. With no route only the status is set.
     */
    fun GetDirectionResponse(): DirectionResponse {
        val response = DirectionResponse(status)
        val route = routes.firstOrNull() ?: return response
        val line = PolylineOptions()
        PolyUtil.decode(route.getOverviewPolyline().points).forEach { line.add(it) }
        response.polylineOptions = line
        response.latLngBounds = route.getBounds().toLatLngBounds()
        for (leg in route.getLegs()) {
            response.duration += leg.duration.getValue()
            response.distance += leg.distance.getValue()
            response.endLatLng = leg.end_location.toLatLng()
        }
        return response
    }
}
