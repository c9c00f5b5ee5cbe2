/*
 * Room DAO for vehicle groups. Insert and update replace a clashing row, delete removes the given
 * group, clearVehicleGroup empties the table, and reads run on the calling thread.
 */
package com.ixlavio.kinesis.database.dao

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Update
import com.ixlavio.kinesis.database.entities.VehiclesGroup

@Dao
interface VehiclesGroupDao {
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insertVehicleGroup(telematics: VehiclesGroup)

    @Delete
    fun deleteVehicleGroup(telematics: VehiclesGroup)

    @Update(onConflict = OnConflictStrategy.REPLACE)
    fun updateVehicleGroup(telematics: VehiclesGroup)

    @Query("DELETE FROM vehiclesgroup")
    fun clearVehicleGroup()

    @Query("select * from vehiclesgroup")
    fun getAllVehicleGroups(): List<VehiclesGroup>

    /**
     * Returns null when no group has that id.
     */
    @Query("select * from vehiclesgroup where id = :id")
    fun findVehicleGroupByID(id: Int): VehiclesGroup?
}
