/*
 * Stores a vehicle group's id, name, colour, type and member count and maps it onto a GroupModel.
 */
package com.ixlavio.kinesis.database.entities

import com.ixlavio.kinesis.models.vehiclemodels.GroupModel

data class VehiclesGroup(
    var id: String = "",
    var name: String = "",
    var color: String = "",
    var type: String = "",
    var members: Int = 0
){
    /**
     * The resulting model is always marked visible.
     */
    fun CreateVehicleGroupModel(): GroupModel {
        return GroupModel(
            color = color,
            type = type,
            id = id,
            name = name,
            visible = true,
            members = members
        )
    }
}
