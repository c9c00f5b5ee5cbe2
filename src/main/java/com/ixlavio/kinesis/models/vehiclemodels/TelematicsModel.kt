/*
 * Wraps the Gson-parsed "results" array and, on a background thread, normalises each entry's
 * strings, inserts it as a Telematics row, then hands the whole list to CoreVehicleDriverHelper.
 */
package com.ixlavio.kinesis.models.vehiclemodels

import com.google.gson.annotations.SerializedName
import com.ixlavio.kinesis.database.entities.Telematics
import com.ixlavio.kinesis.helpermethods.UnNullString
import com.ixlavio.kinesis.helperclasses.CoreVehicleDriverHelper
import com.ixlavio.kinesis.views.activities.KinesisActivity
import org.jetbrains.anko.doAsync

data class TelematicsModel(@SerializedName("results") var telematics: ArrayList<TelematicsObject> = ArrayList()) {

    fun AddOrUpdate() {

        // The async block keeps this reference, so reassigning telematics later does not change
        // what gets saved.
        val list = telematics

        doAsync{
            for (v in list) {
                // Gson can leave non-null Kotlin String fields null when a key is missing or null,
                // so every field goes through UnNullString first.
                v.telematics_object_id = UnNullString(v.telematics_object_id)
                v.driver_id = UnNullString(v.driver_id)
                v.driver_name = UnNullString(v.driver_name)
                v.mobile_phone = UnNullString(v.mobile_phone)
                v.service_id = UnNullString(v.service_id)
                v.vehicle_registration = UnNullString(v.vehicle_registration)
                v.cardpack_ref = UnNullString(v.cardpack_ref)
                v.type = UnNullString(v.type)

                val telematics = Telematics(v.telematics_object_id, v.driver_id, v.driver_name, v.mobile_phone, v.service_id,
                        v.vehicle_registration, v.cardpack_ref, v.type)
                val database = KinesisActivity.database
                // When database is null the insert is skipped without error, but the list is still
                // published below.
                database?.telematicsDao()?.insertTelematics(telematics)
            }

            CoreVehicleDriverHelper.instance.SetCurrentTelematicsList(list)
        }
    }
}
