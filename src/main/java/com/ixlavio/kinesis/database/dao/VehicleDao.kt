/*
 * Room DAO for the vehicle table, looked up either by integer id or by service_id text. Inserts
 * and updates replace a clashing row, and every call runs on the calling thread.
 */
package com.ixlavio.kinesis.database.dao

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Update
import com.ixlavio.kinesis.database.entities.Vehicle

@Dao
interface VehicleDao {
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insertVehicle(vehicle: Vehicle)

    @Delete
    fun deleteVehicle(vehicle: Vehicle)

    @Update(onConflict = OnConflictStrategy.REPLACE)
    fun updateVehicle(vehicle: Vehicle)

    @Query("DELETE FROM vehicle")
    fun clearVehicles()

    @Query("select * from vehicle")
    fun getAllVehicles(): List<Vehicle>

    /**
     * Null when no vehicle has that id.
     */
    @Query("select * from vehicle where id = :id")
    fun findVehicleByID(id: Int): Vehicle?

    @Query("select * from vehicle where service_id = :id")
    fun findVehicleByServiceID(id: String): Vehicle?
}
