/*
 * Map cluster item for one vehicle, with its position fixed at construction from lat and lng and
 * an empty title and snippet.
 */
package com.ixlavio.kinesis.models

import com.google.android.gms.maps.model.LatLng
import com.google.maps.android.clustering.ClusterItem
import com.ixlavio.kinesis.models.vehiclemodels.VehicleModel

class DriverMarker(
    lat: Double,
    lng: Double,
    var vehicle: VehicleModel
) : ClusterItem {
    /**
     * Built once, so the vehicle can be reassigned but the position cannot change.
     */
    private val mPosition: LatLng = LatLng(lat, lng)

    override fun getPosition(): LatLng {
        return mPosition
    }

    override fun getTitle(): String {
        return ""
    }

    override fun getSnippet(): String {
        return ""
    }
}
