/*
 * Describes one driver in a filter list, linking card, service and driver IDs to a name and
 * registration. Only selected can change, and it starts as true.
 */
package com.ixlavio.kinesis.models.filtercontainers

data class FilterDriver(
    val cardID : String = "",
    val serviceID : String = "",
    val driverID : String = "",
    val driverName : String = "",
    val registration : String = "",
    var selected : Boolean = true
) {
    override fun toString(): String
        = "FilterDriver(cardID=$cardID, serviceID=$serviceID, driverID=$driverID, driverName=$driverName, registration=$registration, selected=$selected)"
}
