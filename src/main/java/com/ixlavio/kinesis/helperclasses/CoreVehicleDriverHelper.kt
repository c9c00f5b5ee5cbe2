/*
 * Holds app-wide state for the selected customer, vehicle and station, plus the vehicle,
 * telematics and group lists, shared through one instance. The customer, the vehicle and three of
 * the lists are read lazily. The first getter call fills a private cache from SettingHelper, and
 * later calls return that cache until a setter replaces it. Feature checks such as FleetType,
 * CanShowLiveMap and shouldShowDashcam all go through GetCurrentCustomer, so they follow whichever
 * customer is cached. Vehicle visibility is carried across list replacements by matching ids, and
 * the cloned getters build new lists from each item's copy().
 */
package com.ixlavio.kinesis.helperclasses

import com.ixlavio.kinesis.constants.Fleet_Type
import com.ixlavio.kinesis.constants.SettingsConstants
import com.ixlavio.kinesis.models.stations.StationDetails
import com.ixlavio.kinesis.models.usermodels.CustomerModel
import com.ixlavio.kinesis.models.vehiclemodels.GroupModel
import com.ixlavio.kinesis.models.vehiclemodels.TelematicsGroupObject
import com.ixlavio.kinesis.models.vehiclemodels.TelematicsObject
import com.ixlavio.kinesis.models.vehiclemodels.VehicleModel
import com.ixlavio.kinesis.views.activities.KinesisActivity

class CoreVehicleDriverHelper {

    /**
     * A null value means not loaded, and GetCurrentCustomer asks settings again each time it is
     * still null.
     */
    private var currentCustomerObject: CustomerModel? = null
    private var currentlySelectedStation: StationDetails? = null
    private var currentVehicleObject: VehicleModel? = null
    var redisplayFleet: Boolean = false

    val settings = SettingHelper.getInstance()

    /**
     * An empty list also means not loaded: GetCurrentVehicleList refills it from settings whenever
     * it is empty, so a fleet with no vehicles is re-read on every call.
     */
    private var currentVehicleObjectsList: ArrayList<VehicleModel> = ArrayList()
    private var currentTelematicObjectsList: ArrayList<TelematicsObject> = ArrayList()
    private var currentVehicleGroupObjectsList: ArrayList<GroupModel> = ArrayList()
    /**
     * Unlike the other lists, this one has no settings fallback and stays empty until
     * SetCurrentTelematicsGroup is called.
     */
    private var currentTelematicGroupList: ArrayList<TelematicsGroupObject> = ArrayList()

    var zoomMapToFleet: Boolean = true

    companion object {
        /**
         * Created once when the class loads, and getInstance returns this same object every time.
         */
        @JvmField val instance: CoreVehicleDriverHelper = CoreVehicleDriverHelper()
        fun getInstance(): CoreVehicleDriverHelper {
            return instance
        }
    }

    fun FleetType(): Fleet_Type {
        // A value of 0 maps to Non_Driver_ID, 1 to Driver_ID and 2 to Mixed_Fleet; any other
        // value, or no customer at all, also gives Non_Driver_ID.
        return when (GetCurrentCustomer()?.getTelematics_fleet_type()) {
            0 -> Fleet_Type.Non_Driver_ID
            1 -> Fleet_Type.Driver_ID
            2 -> Fleet_Type.Mixed_Fleet
            else -> Fleet_Type.Non_Driver_ID
        }
    }

    /**
     * With no customer available this reports a core customer, while IsAtomCustomer defaults to
     * false.
     */
    fun IsCoreCustomer(): Boolean { return GetCurrentCustomer()?.is_kinesis_core_customer() ?: true }

    fun IsAtomCustomer(): Boolean { return GetCurrentCustomer()?.is_atom_only_customer() ?: false}

    fun IsDashcamCustomer(): Boolean {
        return GetCurrentCustomer()?.getFeatures()?.contains("show_dashcam_features") ?: false
    }

    fun IsTelematicsCustomer(): Boolean {
        return true
    }

    fun GetCurrentCustomer(): CustomerModel? {
        if (currentCustomerObject == null) { currentCustomerObject = settings.getCurrentCustomer() }
        return currentCustomerObject
    }

    fun ShoulSeeNewUI(): Boolean {
        // The cast expects the feature list to hold strings. With no customer the list is empty
        // and the id falls back to "0", so the result is false unless that id were in the fixed
        // list.
        val getCustomerFeatures = (GetCurrentCustomer()?.getFeatures() ?: emptyList()) as List<String>
        // Customers that always get the new UI, regardless of their feature flags
        val newUICustomers = arrayListOf("2204199520001")
        val getCustomerID: String = GetCurrentCustomer()?.getCustomer_id() ?: "0"
        return getCustomerFeatures.contains("has_new_ui") || newUICustomers.contains(getCustomerID)
    }

    fun CanShowLiveMap(): Boolean { return GetCurrentCustomer()?.getHas_live_map() ?: false }
    fun CanShowJH(): Boolean { return GetCurrentCustomer()?.getHas_journey_history() ?: false }
    fun CanShowDP(): Boolean { return GetCurrentCustomer()?.getHas_driver_performance() ?: false }
    fun CanCallGroups(): Boolean { return GetCurrentCustomer()?.getHas_group_manage() ?: false }

    fun SetCurrentCustomer(customer: String) {
        val database = KinesisActivity.database
        // The id is written to settings before the cache is replaced from the database. If the
        // database is null or has no matching row, the cache becomes null and the next
        // GetCurrentCustomer reloads it from settings.
        SettingHelper.getInstance().writeString(SettingsConstants.SettingsKeys.Customer_ID, customer)
        currentCustomerObject = database?.customerDao()?.findCustomerByID(customer)?.CreateCustomerModel()
    }

    fun SetCurrentCustomerName(customer: String) {
        SettingHelper.getInstance().writeString(SettingsConstants.SettingsKeys.Customer_Name, customer)
    }

    fun GetCurrentVehicle(): VehicleModel? {
        if (currentVehicleObject == null) { currentVehicleObject = settings.getCurrentVehicle() }
        return currentVehicleObject
    }

    /**
     * Updates the cache and the persisted setting together, so the next GetCurrentVehicle returns
     * this object without reading settings.
     */
    fun SetCurrentVehicle(vehicle: VehicleModel?) { currentVehicleObject = vehicle; settings.SetCurrentVehicle(vehicle) }

    /**
     * The persisted setting changes and the cached currentVehicleObject is cleared, so the next
     * GetCurrentVehicle call reads it from settings.
     */
    fun SetCurrentVehicle(vehicle: Int) {
        settings.SetCurrentVehicle(vehicle)
        currentVehicleObject = null
    }

    fun GetCurrentVehicleList(): ArrayList<VehicleModel> {
        if(currentVehicleObjectsList.isEmpty()) currentVehicleObjectsList = settings.getCurrentVehicleList()
        return currentVehicleObjectsList
    }

    fun GetCurrentTelematicsList(): ArrayList<TelematicsObject> {
        if(currentTelematicObjectsList.isEmpty()) currentTelematicObjectsList = settings.getCurrentTelematicsList()
        return currentTelematicObjectsList
    }

    fun SetCurrentTelematicsList(telematics: ArrayList<TelematicsObject>?) {
        // Null is stored as an empty list, which makes the next GetCurrentTelematicsList reload
        // from settings.
        currentTelematicObjectsList = if(telematics == null) {
            ArrayList()
        } else {
            telematics
        }
    }

    fun GetCurrentVehicleGroupList(): ArrayList<GroupModel> {
        if(currentVehicleGroupObjectsList.isEmpty())
            currentVehicleGroupObjectsList = settings.GetcurrentVehicleGroupList()
        return currentVehicleGroupObjectsList
    }

    fun GetCurrentTelematicsGroupList(): ArrayList<TelematicsGroupObject> {
        return currentTelematicGroupList
    }

    fun SetCurrentVehicleList(vehicles: ArrayList<VehicleModel>?) {
        if(vehicles == null)
            // An empty list here means the next GetCurrentVehicleList reloads the vehicles from
            // settings.
            currentVehicleObjectsList = ArrayList()
        else {
            // Keep the visibility the user already chose for each vehicle
            for(vehicle in vehicles){
                for(currentVehicle in currentVehicleObjectsList){
                    if(vehicle.getId() == currentVehicle.getId()) {
                        vehicle.setVisible(currentVehicle.getVisible())
                        break
                    }
                }
            }
            currentVehicleObjectsList = vehicles
        }
    }

    fun UpdateCurrentVehicleList(vehicles: ArrayList<VehicleModel>?) {
        // Copies visibility the other way, from the given vehicles onto the cached objects, and
        // never replaces the list. Nothing happens if the input is null or the cache is empty.
        if (!(vehicles == null || currentVehicleObjectsList.isEmpty())) {
            for (vehicle in vehicles) {
                for (cv in currentVehicleObjectsList) {
                    if (vehicle.getId() == cv.getId()) {
                        cv.setVisible(vehicle.getVisible()); break
                    }
                }
            }
        }
    }

    fun GetCurrentVehicleListCloned(): ArrayList<VehicleModel> {
        val theseVehicles = ArrayList<VehicleModel>()
        for (vehicle in GetCurrentVehicleList()) {
            theseVehicles.add(vehicle.copy())
        }
        return theseVehicles
    }

    fun GetCurrentVehicleServiceID(): String {
        return GetCurrentVehicle()?.getService_id() ?: ""
    }

    /**
     * Returns the cached objects themselves rather than copies, so changes to them affect the
     * cache.
     */
    fun GetVehiclesToShow(): List<VehicleModel> {
        val vehicles = GetCurrentVehicleList()
        val filteredList = ArrayList<VehicleModel>()
        for(vehicle in vehicles) {
            if (vehicle.getVisible()) {
                filteredList.add(vehicle)
            }
        }
        return filteredList
    }

    fun GetCurrentVehicleGroupsCloned(): ArrayList<GroupModel> {
        val theseGroups = ArrayList<GroupModel>()
        for (group in GetCurrentVehicleGroupList()) {
            val newGroup: GroupModel = group.copy()
            // Every copied group is marked visible, whatever the cached group's flag is.
            newGroup.visible = true
            theseGroups.add(newGroup)
        }
        return theseGroups
    }

    fun GetCurrentDriverGroupsCloned(): ArrayList<GroupModel> {
        val theseGroups = ArrayList<GroupModel>()

        // Reads the telematics group list, not the vehicle groups. It keeps only groups whose type
        // string equals "3" and converts each with CreateGroupModel.
        for (group in GetCurrentTelematicsGroupList()) {
            if(group.type == "3")
                theseGroups.add(group.CreateGroupModel())
        }
        return theseGroups
    }

    fun SetCurrentVehicleGroup(device_groups: ArrayList<GroupModel>?) {
        // Null is stored as an empty list, so the next GetCurrentVehicleGroupList reloads the
        // groups from settings.
        currentVehicleGroupObjectsList = device_groups ?: ArrayList()
    }

    fun GetCurrentVehicleDriverName(): String {
        return GetCurrentVehicle()?.getDriver_name() ?: ""
    }

    fun SetCurrentTelematicsGroup(telematicsGroups: ArrayList<TelematicsGroupObject>?) {
        currentTelematicGroupList = telematicsGroups ?: ArrayList()
    }

    fun setSelectedStation(stationDetails: StationDetails) {
        currentlySelectedStation = stationDetails
    }

    /**
     * Stays null until setSelectedStation is called, because it has no settings fallback.
     */
    fun GetCurrentStation(): StationDetails? {
            return currentlySelectedStation
    }

    fun GetCurrentVehicleDriverID(): String {
        return GetCurrentVehicle()?.getDriver_id() ?: ""
    }

    fun shouldShowDashcam(): Boolean {
        // True only when the customer's country code equals one of the two listed strings and the
        // dashcam feature flag is present; with no customer it is false.
        return (GetCurrentCustomer()?.getCountry_code() == "44" || GetCurrentCustomer()?.getCountry_code() == "353") && IsDashcamCustomer()
    }
}
