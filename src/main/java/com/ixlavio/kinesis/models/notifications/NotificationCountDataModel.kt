/*
 * Maps per-type notification counts from a JSON object keyed by numeric strings onto named Int
 * fields, using Gson's SerializedName; every count defaults to zero.
 */
package com.ixlavio.kinesis.models.notifications

import com.google.gson.annotations.SerializedName

data class NotificationCountDataModel(

    //speeding
    @SerializedName("1")
    var speeding: Int = 0,

    @SerializedName("3")
    var oOH: Int = 0,

    //mileage
    @SerializedName("14")
    var mileage: Int = 0,

    //geofence - 6
    @SerializedName("6")
    var geofence: Int = 0,

    //idling
    @SerializedName("2")
    var idling: Int = 0,

    //powerloss
    @SerializedName("4")
    var powerLoss: Int = 0,

)
