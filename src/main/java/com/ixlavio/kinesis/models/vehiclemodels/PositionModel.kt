/*
 * Holds a position feed's driver groups, device groups and vehicles, and writes them into the
 * local database. AddOrUpdate replaces the stored vehicles on the calling thread. It then hands
 * device_groups to CoreVehicleDriverHelper and replaces the stored vehicle groups on a background
 * thread through Anko's doAsync. updateDevice and updateDeviceGroups change only the in-memory
 * lists, so their changes are stored by a later AddOrUpdate call.
 */
package com.ixlavio.kinesis.models.vehiclemodels

import com.ixlavio.kinesis.common.LoggingService
import com.ixlavio.kinesis.database.entities.Vehicle
import com.ixlavio.kinesis.database.entities.VehiclesGroup
import com.ixlavio.kinesis.helperclasses.CoreVehicleDriverHelper
import com.ixlavio.kinesis.helpermethods.UnNullString
import com.ixlavio.kinesis.helpermethods.createStringFromList
import com.ixlavio.kinesis.views.activities.KinesisActivity
import org.jetbrains.anko.doAsync

data class PositionModel
    (var driver_groups: ArrayList<GroupModel> = ArrayList(),
     var device_groups: ArrayList<GroupModel> = ArrayList(),
     val devices: ArrayList<VehicleModel> = ArrayList(),
     val eroute_url: String = "") {
    // Clears the vehicle table before inserting, so the table ends up holding just the current
    // devices list, and an empty list leaves it empty. If KinesisActivity.database is null, every
    // ?. call is skipped and nothing is written.
    fun AddOrUpdate() {
        CoreVehicleDriverHelper.getInstance().SetCurrentVehicleGroup(device_groups)
        var vehicles = devices
        KinesisActivity.database?.vehicleDao()?.clearVehicles()
        for (vehicle in vehicles) {
            // Each text field goes through UnNullString and each list (groups, device_groups,
            // driver_groups) through createStringFromList before the Vehicle row is built; numbers
            // and flags are copied as they are.
            val vehicleEntity =
                    Vehicle(
                            id = vehicle.id,
                            private_vehicle = vehicle.private_vehicle,
                            driver_id =

                            UnNullString(vehicle.driver_id),
                            post_code =

                            UnNullString(vehicle.post_code),
                            speed = vehicle.speed,
                            lon = vehicle.lon,
                            driver_name =

                            UnNullString(vehicle.driver_name),
                            direction = vehicle.direction,
                            mobile_phone =

                            UnNullString(vehicle.mobile_phone),
                            speed_measure_text =

                            UnNullString(vehicle.speed_measure_text),
                            groups =

                            createStringFromList(vehicle.groups),
                            service_id =

                            UnNullString(vehicle.service_id),
                            lat = vehicle.lat,
                            device_group_color =

                            UnNullString(vehicle.device_group_color),

                            town =

                            UnNullString(vehicle.town),
                            driver_name_list_display =

                            UnNullString(vehicle.driver_name_list_display),
                            country =

                            UnNullString(vehicle.country),
                            driver_group_color =

                            UnNullString(vehicle.driver_group_color),
                            group_color =

                            UnNullString(vehicle.group_color),
                            street =

                            UnNullString(vehicle.street),
                            ignition =

                            UnNullString(vehicle.ignition),
                            time =

                            UnNullString(vehicle.time),
                            device_groups =

                            createStringFromList(vehicle.device_groups),
                            vehicle_registration =

                            UnNullString(vehicle.vehicle_registration),
                            driver_groups =

                            createStringFromList(vehicle.driver_groups),
                            visible = vehicle.visible,
                            type =

                            UnNullString(vehicle.type)
                    )
            KinesisActivity.database?.vehicleDao()?.insertVehicle(vehicleEntity)
        }
        // groups points to the same list object that device_groups holds now, so the background
        // block keeps using it even if device_groups is later reassigned.
        var groups = device_groups
        CoreVehicleDriverHelper.getInstance().SetCurrentVehicleGroup(groups)
        // The group table is cleared and refilled off the calling thread, so it may still hold old
        // rows when AddOrUpdate returns.
        doAsync {
            KinesisActivity.database?.vehiclesGroupDao()?.clearVehicleGroup()
            for (group in groups) {
                val groupEntity = VehiclesGroup(id = group.id,
                        name = group.name,
                        color = group.color,
                        type = group.type,
                        members = group.members)
                KinesisActivity.database?.vehiclesGroupDao()?.insertVehicleGroup(groupEntity)
            }
        }
    }

    fun showDevices() {
    }

    // Compares driver_id ignoring case, so "ab12" matches "AB12". Because of the break, only the
    // first matching vehicle gets the new type, and with no match devices stays unchanged.
    fun updateDevice(telematics: TelematicsObject) {
        for (vehicle in devices) {
            if (vehicle.driver_id.equals(telematics.driver_id, true)) {
                vehicle.type = telematics.type
                break
            }
        }
    }

    // A type "3" group adds its id to the driver_groups of each vehicle whose driver_id matches a
    // member, once per matching member. A type "2" group becomes a new visible GroupModel whose
    // members value is the member list size, so three members give 3. Any other type is only
    // logged.
    fun updateDeviceGroups(telematics: TelematicsGroupObject) {
        if (telematics.type == "3") {
            for (vehicle in devices) {
                for (member in telematics.group_members) {
                    if (vehicle.driver_id.equals(member.driver_id, true)) {
                        vehicle.driver_groups.add(telematics.id)
                    }
                }
            }
        } else if (telematics.type == "2") {
            LoggingService.sharedService.Log("Adding group: " + telematics.id)
            device_groups.add(GroupModel(telematics.color, telematics.type, telematics.id, telematics.name, true, telematics.group_members.size))
        } else {
            LoggingService.sharedService.Log("Not sorting these groups: " + telematics.id)
        }
    }
}
