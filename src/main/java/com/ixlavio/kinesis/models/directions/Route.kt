/*
 * Holds one route that Gson reads from a directions response, with the JSON key overview_polyline
 * mapped onto overviewPolyline. Fields stay nullable so Gson can leave them unset, while the
 * getters expose non-null types.
 */
package com.ixlavio.kinesis.models.directions

import com.google.gson.annotations.SerializedName

data class Route(
    @SerializedName("overview_polyline") private var overviewPolyline : OverviewPolyline ?= null,
    private var bounds : Bounds ?= null,
    private var legs : List<Legs>? = null,
) {
    /**
     * Throws NullPointerException if neither the JSON nor a setter supplied a value; getBounds
     * behaves the same way.
     */
    fun getOverviewPolyline(): OverviewPolyline = overviewPolyline!!

    fun setOverviewPolyline(overviewPolyline: OverviewPolyline) {
        this.overviewPolyline = overviewPolyline
    }

    fun getBounds(): Bounds = bounds!!

    fun setBounds(bounds: Bounds) {
        this.bounds = bounds
    }

    // Missing legs are replaced by an empty list on first access
    fun getLegs(): List<Legs> {
        if (legs == null) {
            legs = ArrayList()
        }
        return legs!!
    }

    fun setLegs(legs: List<Legs>) {
        this.legs = legs
    }

    /**
     * Starts from Any.toString, so the output begins with the class name and hash code.
     */
    override fun toString(): String  = super.toString() + ", overview_polyline: $overviewPolyline, bounds: $bounds, legs: $legs"
}
