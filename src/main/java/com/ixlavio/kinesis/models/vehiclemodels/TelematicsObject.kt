/*
 * Maps one telematics entry from JSON through Gson's SerializedName keys, with every field
 * defaulting to an empty string, and can dump its fields to the shared logging service.
 */
package com.ixlavio.kinesis.models.vehiclemodels

import com.google.gson.annotations.SerializedName
import com.ixlavio.kinesis.common.LoggingService

data class TelematicsObject(@SerializedName("telematics_object_id") var telematics_object_id: String = "",
                            @SerializedName("service_id") var service_id: String = "",
                            @SerializedName("driver_id") var driver_id: String = "",
                            @SerializedName("type") var type: String = "",
                            @SerializedName("mobile_phone") var mobile_phone: String = "",
                            @SerializedName("driver_name") var driver_name: String = "",
                            @SerializedName("vehicle_registration") var vehicle_registration: String = "",
                            @SerializedName("cardpack_ref") var cardpack_ref: String = "") {
    fun Logit() {
        // Emits eight separate "name: value" lines in constructor order through
        // LoggingService.sharedService; a field left null by Gson prints as "null", since string
        // templates render null that way.
        with(LoggingService.sharedService) {
            Log("telematics_object_id: $telematics_object_id")
            Log("service_id: $service_id")
            Log("driver_id: $driver_id")
            Log("type: $type")
            Log("mobile_phone: $mobile_phone")
            Log("driver_name: $driver_name")
            Log("vehicle_registration: $vehicle_registration")
            Log("cardpack_ref: $cardpack_ref")
        }
    }
}
