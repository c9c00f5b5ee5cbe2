/*
 * Holds one group's display data, visibility flag and member count.
 */
package com.ixlavio.kinesis.models.vehiclemodels

data class GroupModel
    (val color: String,
     val type: String,
     val id: String,
     val name: String,
     var visible: Boolean = true,
     var members: Int = 0)
