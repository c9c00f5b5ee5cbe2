/*
 * Immutable ID lookup descriptor; driver ID type defaults to Service_ID_User and group to 0.
 */
package com.ixlavio.kinesis.models.vehiclemodels

import com.ixlavio.kinesis.constants.Driver_ID_Type

data class VehicleIDObject(
        val iD:String = "",
        val iDSearchType: String = "" ,
        val driverIDType: Driver_ID_Type = Driver_ID_Type.Service_ID_User,
        val group:Int = 0 ) {
}
