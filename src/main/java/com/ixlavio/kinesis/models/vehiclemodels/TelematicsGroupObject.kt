/*
 * Holds one group parsed by Gson together with its member telematics objects, and converts it into
 * a GroupModel.
 */
package com.ixlavio.kinesis.models.vehiclemodels

import com.google.gson.annotations.SerializedName

data class TelematicsGroupObject(@SerializedName("id") var id: String = "",
                                 @SerializedName("name") var name: String = "",
                                 @SerializedName("color") var color: String = "",
                                 @SerializedName("type") var type: String = "",
                                 @SerializedName("group_members") var group_members: ArrayList<TelematicsObject> = ArrayList(),
                                 var members:Int = 0 ) {

    /**
     * Passes color, type, id, name, true and members by position, so GroupModel's parameter order
     * must match; group_members is not passed on.
     */
    fun CreateGroupModel() = GroupModel(color,type,id,name,true,members)

}
