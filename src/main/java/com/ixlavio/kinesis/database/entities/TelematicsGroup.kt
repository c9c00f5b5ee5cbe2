package com.ixlavio.kinesis.database.entities

import com.ixlavio.kinesis.models.vehiclemodels.TelematicsGroupObject

data class TelematicsGroup(
    var id: String = "",
    var name: String = "",
    var color: String = "",
    var type: String = "",
    var members: Int = 0
) {
    /** group_members is not stored, so the object gets an empty list and the stored count. */
    fun CreateTelematicsGroupModel(): TelematicsGroupObject =
        TelematicsGroupObject(id = id, name = name, color = color, type = type, members = members)
}
