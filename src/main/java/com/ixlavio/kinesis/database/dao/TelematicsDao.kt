/*
 * Room DAO for telematics rows, found by integer telematics_object_id. Every method runs
 * synchronously on the calling thread, and none returns a Flowable.
 */
package com.ixlavio.kinesis.database.dao

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Update
import com.ixlavio.kinesis.database.entities.Telematics

@Dao
interface TelematicsDao {
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insertTelematics(telematics: Telematics)

    @Delete
    fun deleteTelematics(telematics: Telematics)

    @Update(onConflict = OnConflictStrategy.REPLACE)
    fun updateTelematics(telematics: Telematics)

    @Query("DELETE FROM telematics")
    fun clearTelematics()

    /**
     * An empty table gives an empty list.
     */
    @Query("select * from telematics")
    fun getAllTelematics(): List<Telematics>

    /**
     * Returns null when no row has that telematics_object_id.
     */
    @Query("select * from telematics where telematics_object_id = :id")
    fun findTelematicsByID(id: Int): Telematics?
}
