/*
 * Mutable holder for one journey-history result. It keeps the raw JourneyData list, the map
 * geometry for display (start and end points, a PolylineOptions and bounds) and summary figures,
 * some as numbers and some as preformatted strings. Nothing here computes these values. Callers
 * fill each field, and until they do the defaults stay: an empty list, a fresh PolylineOptions,
 * null points, zero distance and empty strings.
 */
package com.ixlavio.kinesis.models.journeyhistorys

import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.LatLngBounds
import com.google.android.gms.maps.model.PolylineOptions
import com.ixlavio.kinesis.models.newJourneyHistory.JourneyBase

class JourneyResponse {
    var journeyDataList: ArrayList<JourneyData> = ArrayList()
        get() = field
        set(value) {
            field = value
        }

    @JvmField var startLatLng: LatLng? = null
    var endLatLng: LatLng? = null
    @JvmField var polylineOptions: PolylineOptions = PolylineOptions()
    @JvmField var latLngBounds: LatLngBounds? = null
    var distance: Double = 0.0
    @JvmField var numberJourneys: Int = 0
    fun setStartLatLng(value: LatLng?) { startLatLng = value }
    fun setPolylineOptions(value: PolylineOptions) { polylineOptions = value }
    fun setLatLngBounds(value: LatLngBounds?) { latLngBounds = value }
    fun setNumberJourneys(value: Int) { numberJourneys = value }
    var driveTime: String = ""
    var duration: String = ""
    var startTime: String = ""
        get() = field
        set(value) {
            field = value
        }
    var finishTime: String = ""
        get() = field
        set(value) {
            field = value
        }
    var journey: Journey = Journey()
    var journeyBase: JourneyBase = JourneyBase()

    /**
     * Begins with Object's default class-and-hash text. It leaves out journeyDataList, duration,
     * journey and journeyBase.
     */
    override fun toString(): String {
        return super.toString() + ", startTime: " + startTime + ", finishTime: " + finishTime + ", numberJourneys: " + numberJourneys + ", driveTime: " + driveTime + ", distance: " + distance + ", startLatLng: " + startLatLng + ", endLatLng: " + endLatLng + ", polylineOptions: " + polylineOptions + ", latLngBounds: " + latLngBounds
    }
}
