/*
 * Holds one vehicle's position, driver and group data as a flat record and maps it onto a
 * VehicleModel. The three group fields are stored as single strings and only pass through
 * createListFromString during that mapping, while most other fields are copied across by name.
 */
package com.ixlavio.kinesis.database.entities

import com.ixlavio.kinesis.helpermethods.createListFromString
import com.ixlavio.kinesis.models.vehiclemodels.VehicleModel

/**
 * Every field but id has a default, so a Vehicle can be built from an id alone: numeric fields
 * default to -1 or -1.0, text fields to an empty string, and the booleans to false and true.
 */
data class Vehicle(
    val id: Int,
    val private_vehicle: Boolean = false,
    val driver_id: String = "",
    val post_code: String = "",
    val speed: Int = -1,
    val lon: Double = -1.0,
    val driver_name: String = "",
    val direction: Double = -1.0,
    val mobile_phone: String = "",
    val speed_measure_text: String = "",
    val groups: String = "",
    val service_id: String = "",
    val lat: Double = -1.0,
    val device_group_color:String = "",
    val town: String = "",
    val driver_name_list_display: String = "",
    val country: String = "",
    val driver_group_color:String = "",
    val group_color:String = "",
    val street: String = "",
    val ignition: String = "",
    val time: String = "",
    val device_groups: String = "",
    val vehicle_registration: String = "",
    val driver_groups: String = "",
    var visible: Boolean = true,
    val type: String = ""
) {

    /**
     * Builds a new VehicleModel on each call; visible is set to true whatever this entity's
     * visible holds, and type is not passed on.
     */
    fun CreateVehicleModel(): VehicleModel = VehicleModel(
        private_vehicle = this.private_vehicle,
        driver_id = this.driver_id,
        post_code = this.post_code,
        speed = this.speed,
        id = this.id,
        lon = this.lon,
        driver_name = this.driver_name,
        direction = this.direction,
        mobile_phone = this.mobile_phone,
        speed_measure_text = this.speed_measure_text,
        groups = createListFromString(this.groups),
        service_id = this.service_id,
        lat = this.lat,
        device_group_color = this.device_group_color,
        town = this.town,
        driver_name_list_display = this.driver_name_list_display,
        country = this.country,
        driver_group_color = this.driver_group_color,
        group_color = this.group_color,
        street = this.street,
        ignition = this.ignition,
        time = this.time,
        device_groups = createListFromString(this.device_groups),
        vehicle_registration = this.vehicle_registration,
        driver_groups = createListFromString(this.driver_groups),
        visible = true
    )
}
