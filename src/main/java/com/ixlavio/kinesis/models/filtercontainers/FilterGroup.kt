/*
 * Describes one group in a filter list by ID, name and colour string, with a mutable selected flag
 * that starts as true.
 */
package com.ixlavio.kinesis.models.filtercontainers

data class FilterGroup(
    val groupID : String = "",
    val groupName: String = "",
    val groupColour: String = "",
    var selected : Boolean = true
){
    override fun toString(): String = "FilterGroup(groupID=$groupID, groupName=$groupName, groupColour=$groupColour, selected=$selected)"
}
