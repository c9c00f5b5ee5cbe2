/*
 * Stores typed app settings in the Room-style database behind KinesisActivity.database and tracks
 * which vehicle is selected. Each typed write packs its value into a Setting row; the typed reads
 * fall back to a caller default when the row or the database is missing. The selected vehicle is
 * kept two ways: its id in the Selected_ID setting, and an in-memory VehicleModel that
 * getCurrentVehicle returns before touching the database. The list, clear and lookup methods turn
 * vehicle, telematics, group and customer rows into model objects, and the clear methods also push
 * nulls into CoreVehicleDriverHelper.
 */
package com.ixlavio.kinesis.helperclasses

import com.ixlavio.kinesis.common.LoggingService
import com.ixlavio.kinesis.constants.SettingsConstants.SettingsDataTypes
import com.ixlavio.kinesis.constants.SettingsConstants.SettingsKeys
import com.ixlavio.kinesis.database.entities.Setting
import com.ixlavio.kinesis.database.entities.Telematics
import com.ixlavio.kinesis.database.entities.TelematicsGroup
import com.ixlavio.kinesis.database.entities.Vehicle
import com.ixlavio.kinesis.database.entities.VehiclesGroup
import com.ixlavio.kinesis.models.usermodels.CustomerModel
import com.ixlavio.kinesis.models.vehiclemodels.GroupModel
import com.ixlavio.kinesis.models.vehiclemodels.TelematicsGroupObject
import com.ixlavio.kinesis.models.vehiclemodels.TelematicsObject
import com.ixlavio.kinesis.models.vehiclemodels.VehicleModel
import com.ixlavio.kinesis.views.activities.KinesisActivity
import io.reactivex.disposables.Disposable

/**
 * Callers reach one shared object through instance or getInstance, but the constructor is public,
 * so separate copies can still be made.
 */
class  SettingHelper {

    companion object
    {
        @JvmField val  instance = SettingHelper()
        fun getInstance(): SettingHelper {
            return instance
        }
    }

    var subscription: Disposable? =  null
    /**
     * Cached selection; it takes precedence over the Selected_ID setting until a SetCurrentVehicle
     * call replaces or clears it.
     */
    private var currentVehicle: VehicleModel? = null

    /**
     * Reset to false on every write in writeSetting; nothing in this class sets it back to true.
     */
    public var updated = false

    init {
        registerDatabaseListeners()
    }

    /**
     * writing a string setting
     */
    fun writeString(key: SettingsKeys, value: String)
    {
        // A Setting row has one slot per value type, and only the slot named by the type tag holds
        // data. The others get placeholders (0, false, 0, null, 0.0f). The same layout is used by
        // the other typed writers below.
        val newSetting = Setting(key.name, SettingsDataTypes.Settings_String.name, 0, false,0,value, 0.0f)
        writeSetting(newSetting)
    }

    /**
     * writing an integer setting
     */
    fun writeInt(key: SettingsKeys, value: Int)
    {
        val newSetting = Setting(key.name, SettingsDataTypes.Settings_Integer.name, value, false,0,null,0.0f)
        writeSetting(newSetting)
    }

    /**
     * writing a bool setting
     */
    fun writeBool(key: SettingsKeys, value: Boolean)
    {
        val newSetting = Setting(key.name, SettingsDataTypes.Settings_Boolean.name, 0, value,0,null, 0.0f)
        writeSetting(newSetting)
    }

    /**
     * writing a float setting
     */
    fun writeFloat(key: SettingsKeys, value: Float)
    {
        val newSetting = Setting(key.name, SettingsDataTypes.Settings_Float.name, 0, false,0,null,value)
        writeSetting(newSetting)
    }

    /**
     * writing a long setting
     */
    fun writeLong(key: SettingsKeys, value: Long)
    {
        val newSetting = Setting(key.name, SettingsDataTypes.Settings_Long.name, 0, false,value,null,0.0f)
        writeSetting(newSetting)
    }

    /**
     * inserting the new setting into the database
     */
    fun writeSetting(setting: Setting)
    {
        // Lowered before the insert, so it is false even if the database is null and nothing is
        // stored.
        updated = false
        // Safe calls make this a silent no-op when no database is open. Whether a second write
        // under the same key replaces the first depends on the DAO's insert strategy.
        KinesisActivity.database?.settingDao()?.insertSetting(setting)
    }

    /**
     * retrieving a string setting from the database
     */
    fun readString(key: SettingsKeys, default: String = "") :String
    {
        val setting = KinesisActivity.database?.settingDao()?.retrieveSettingByKey(key.name)

        // Conversion to text is left to the entity's settingValue(); the default is used only when
        // no row is found or there is no database.
        return setting?.settingValue() ?: default
    }

    /**
     * retrieving a boolean setting from the database
     */
    fun readBoolean(key: SettingsKeys, default_val: Boolean = false) :Boolean
    {
        val setting = KinesisActivity.database?.settingDao()?.retrieveSettingByKey(key.name)

        LoggingService.sharedService?.Log("Reading Bool ${setting?.setting_key} : ${setting?.setting_boolean.toString()}")

        // A row saved by another typed writer still supplies its placeholder false here rather
        // than default_val, as long as the entity field is non-null.
        return setting?.setting_boolean ?: default_val
    }

    /**
     * retrieving an integer setting from the database
     */
    fun readInt(key: SettingsKeys, default_val: Int = -1) :Int
    {
        val setting = KinesisActivity.database?.settingDao()?.retrieveSettingByKey(key.name)

        LoggingService.sharedService?.Log("Reading Int ${setting?.setting_key} : ${setting?.setting_integer.toString()}")

        // The default of -1 matters to getCurrentVehicle: with no Selected_ID row it looks up
        // vehicle id -1.
        return setting?.setting_integer ?: default_val
    }

    fun registerDatabaseListeners()
    {

    }

    fun SetCurrentVehicle(inputID: Int)
    {
        // The id is persisted first, and the cache is dropped. A later getCurrentVehicle therefore
        // reloads from the database instead of returning the old vehicle.
        writeInt(SettingsKeys.Selected_ID, inputID)
        currentVehicle = null

        val newvehicle = KinesisActivity.database?.vehicleDao()?.findVehicleByID(inputID)

        if (newvehicle != null)
        {
            // Only the driver helper receives the loaded model here; the local cache stays null.
            // If no row has this id, the helper is not updated at all.
            CoreVehicleDriverHelper.getInstance().SetCurrentVehicle(newvehicle.CreateVehicleModel())
        }
    }

    fun SetCurrentVehicle(vehicle: VehicleModel?)
    {
        if (vehicle !=  null)
        {
            writeInt(SettingsKeys.Selected_ID, vehicle.id)
            currentVehicle = vehicle
        }else{
            // Clearing the selection stores -1 rather than deleting the row, so readInt returns -1
            // from the row itself.
            writeInt(SettingsKeys.Selected_ID, -1)
            currentVehicle = null
        }
    }

    fun getCurrentVehicle():VehicleModel? {
        if (currentVehicle != null)
        {
            return currentVehicle!!
        }

        // Reached only when nothing is cached, for example after SetCurrentVehicle(Int), or when a
        // fresh instance has not yet been given a vehicle.
        val currentVehicleID = readInt(SettingsKeys.Selected_ID)
        val currentVehicleRoom = KinesisActivity.database?.vehicleDao()?.findVehicleByID(currentVehicleID)

        if (currentVehicleRoom != null)
        {
            // The rebuilt model is returned but not cached, so each call on this path queries the
            // database again.
            return currentVehicleRoom!!.CreateVehicleModel()
        }else{
            return null
        }
    }

    fun getCurrentVehicleList(): ArrayList<VehicleModel> {
        val allVehicles = KinesisActivity.database?.vehicleDao()?.getAllVehicles() as ArrayList<Vehicle>

        val returnArray = ArrayList<VehicleModel>()

        for (vehicle in allVehicles)
        {
            // Each database entity becomes a VehicleModel in the same order as the DAO returns
            // them.
            returnArray.add(vehicle!!.CreateVehicleModel())
        }

        return returnArray
    }

    fun RemoveAllVehicles()
    {
        // Telematics rows are cleared along with vehicles. The driver helper's vehicle,
        // vehicle-list and telematics-list state is then nulled to match the emptied tables.
        KinesisActivity.database?.vehicleDao()?.clearVehicles()
        KinesisActivity.database?.telematicsDao()?.clearTelematics()

        CoreVehicleDriverHelper.getInstance().SetCurrentVehicle(null)
        CoreVehicleDriverHelper.getInstance().SetCurrentVehicleList(null)
        CoreVehicleDriverHelper.getInstance().SetCurrentTelematicsList(null)
    }

    fun RemoveAllGroups()
    {
        KinesisActivity.database?.telematicsGroupDao()?.clearTelematicsGroup()
        KinesisActivity.database?.vehiclesGroupDao()?.clearVehicleGroup()

        CoreVehicleDriverHelper.getInstance().SetCurrentVehicleGroup(null)
        CoreVehicleDriverHelper.getInstance().SetCurrentTelematicsGroup(null)
    }

    fun getCurrentCustomer(): CustomerModel? {
        // The customer is found by the string stored under Customer_ID.
        val currentCustomerID = readString(SettingsKeys.Customer_ID)

        val customer = KinesisActivity.database?.customerDao()?.findCustomerByID(currentCustomerID)

        if (customer != null)
        {
            return customer!!.CreateCustomerModel()
        }else{
            return null
        }
    }

    fun getCurrentTelematicsList(): ArrayList<TelematicsObject> {
        val allTelematics = KinesisActivity.database?.telematicsDao()?.getAllTelematics() as ArrayList<Telematics>

        val returnArray = ArrayList<TelematicsObject>()

        for (telematics in allTelematics)
        {
            // Telematics entities expose CreateVehicleModel, which here yields TelematicsObject
            // items.
            returnArray.add(telematics!!.CreateVehicleModel())
        }

        return returnArray
    }

    fun ClearCustomerData()
    {
        // Vehicles and telematics are cleared first, then both group tables. The customer table
        // and the stored settings are left untouched.
        RemoveAllVehicles()
        RemoveAllGroups()
    }

    fun GetcurrentVehicleGroupList(): ArrayList<GroupModel> {
        val allGroups = KinesisActivity.database?.vehiclesGroupDao()?.getAllVehicleGroups() as ArrayList<VehiclesGroup>

        val returnArray = ArrayList<GroupModel>()

        for (group in allGroups)
        {
            // Each vehicle group row maps to one GroupModel, in DAO order.
            returnArray.add(group.CreateVehicleGroupModel())
        }

        return returnArray
    }


    fun GetcurrentTelematicsGroupList(): ArrayList<TelematicsGroupObject> {
        val allGroups = KinesisActivity.database?.telematicsGroupDao()?.getAllTelematicsGroups() as ArrayList<TelematicsGroup>

        val returnArray = ArrayList<TelematicsGroupObject>()

        for (group in allGroups)
        {
            // Each telematics group row maps to one TelematicsGroupObject, in DAO order.
            returnArray.add(group.CreateTelematicsGroupModel())
        }

        return returnArray
    }

    fun getVehicle(service_id: String): VehicleModel?
    {
        // Looks the vehicle up by service id rather than numeric id. It returns null when there is
        // no match or no database, and the selection is left untouched.
        val vehicle = KinesisActivity.database?.vehicleDao()?.findVehicleByServiceID(service_id)

        if (vehicle != null)
        {
            return vehicle!!.CreateVehicleModel()
        }else{
            return null
        }
    }
}
