package com.ixlavio.kinesis.models.vehiclemodels

/**
 * One vehicle's last position and details. groups, device_groups and driver_groups hold group
 * ids. visible says whether the vehicle is shown on the live map.
 */
data class VehicleModel(
    @JvmField val id: Int = -1,
    val private_vehicle: Boolean = false,
    @JvmField val driver_id: String = "",
    val post_code: String = "",
    val speed: Int = -1,
    @JvmField val lat: Double = -1.0,
    @JvmField val lon: Double = -1.0,
    val direction: Double = -1.0,
    @JvmField val driver_name: String = "",
    val driver_name_list_display: String = "",
    val mobile_phone: String = "",
    val speed_measure_text: String = "",
    @JvmField val service_id: String = "",
    val vehicle_registration: String = "",
    val street: String = "",
    val town: String = "",
    val country: String = "",
    val ignition: String = "",
    val time: String = "",
    val group_color: String = "",
    val device_group_color: String = "",
    val driver_group_color: String = "",
    val groups: ArrayList<String> = ArrayList(),
    val device_groups: ArrayList<String> = ArrayList(),
    val driver_groups: ArrayList<String> = ArrayList(),
    @JvmField var visible: Boolean = true,
    var type: String = ""
) {
    fun getId() = id
    fun getLat() = lat
    fun getLon() = lon
    fun getDriver_id() = driver_id
    fun getDriver_name() = driver_name
    fun getService_id() = service_id
    fun getVisible() = visible
    fun setVisible(visible: Boolean) {
        this.visible = visible
    }

    // The vehicle is selected when it is in at least one of the chosen vehicle groups.
    fun SelectForGroup(groups: List<GroupModel>) {
        visible = groups.any { it.visible && device_groups.contains(it.id) }
    }

    // The vehicle is selected when its driver is in at least one of the chosen driver groups.
    fun SelectForDriverGroup(groups: List<GroupModel>) {
        visible = groups.any { it.visible && driver_groups.contains(it.id) }
    }
}
