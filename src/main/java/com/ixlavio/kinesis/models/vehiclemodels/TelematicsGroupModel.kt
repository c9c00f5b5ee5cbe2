/*
 * Holds telematics groups that Gson reads from the "results" key, and replaces the stored
 * telematics groups with them on a background thread.
 */
package com.ixlavio.kinesis.models.vehiclemodels

import com.google.gson.annotations.SerializedName
import com.ixlavio.kinesis.database.entities.TelematicsGroup
import com.ixlavio.kinesis.helpermethods.UnNullString
import com.ixlavio.kinesis.views.activities.KinesisActivity
import org.jetbrains.anko.doAsync

data class TelematicsGroupModel
    (@SerializedName("results")
     var telematicsGroups: ArrayList<TelematicsGroupObject> = ArrayList()) {
    fun AddOrUpdate() {
        var alertGroups = telematicsGroups
        doAsync {
            KinesisActivity.database?.telematicsGroupDao()?.clearTelematicsGroup()
            for (group in alertGroups) {
                // Every text column goes through UnNullString, and the last argument stores the
                // size of the group's member list rather than the members themselves.
                val groupEntity = TelematicsGroup(UnNullString(group.id),
                        UnNullString(group.name),
                        UnNullString(group.color),
                        UnNullString(group.type),
                        group.group_members.size)
                KinesisActivity.database?.telematicsGroupDao()?.insertTelematicsGroup(groupEntity)
            }
        }
    }
}
