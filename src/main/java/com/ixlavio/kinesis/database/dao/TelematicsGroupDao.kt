/*
 * Telematics groups are written with replace-on-clash inserts, cleared with one DELETE and read
 * back as a full list on the calling thread. TelematicsGroupDao_Impl implements these calls.
 */
package com.ixlavio.kinesis.database.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import com.ixlavio.kinesis.database.entities.TelematicsGroup

@Dao
interface TelematicsGroupDao {
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insertTelematicsGroup(group: TelematicsGroup)

    @Query("DELETE FROM telematicsgroup")
    fun clearTelematicsGroup()

    @Query("select * from telematicsgroup")
    fun getAllTelematicsGroups(): List<TelematicsGroup>
}
