/*
 * A stored telematics row, kept as flat text columns, that turns into the TelematicsObject model
 * the rest of the app works with.
 */
package com.ixlavio.kinesis.database.entities

import com.ixlavio.kinesis.models.vehiclemodels.TelematicsObject

data class Telematics(
    val telematics_object_id: String,
    val driver_id: String,
    val driver_name: String,
    val mobile_phone: String,
    val service_id: String,
    val vehicle_registration: String,
    val cardpack_ref: String,
    val type: String
) {
    /**
     * Arguments go by position, in an order unlike this class's fields (service_id before
     * driver_id), so swapping two String arguments here would still compile.
     */
    fun CreateVehicleModel(): TelematicsObject = TelematicsObject(
        telematics_object_id, service_id, driver_id, type, mobile_phone, driver_name,
        vehicle_registration, cardpack_ref
    )
}
