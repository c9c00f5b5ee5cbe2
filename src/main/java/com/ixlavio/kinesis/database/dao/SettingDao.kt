/*
 * Room DAO for the setting table, whose rows are looked up by their setting_key text. Insert and
 * update replace a clashing row.
 */
package com.ixlavio.kinesis.database.dao

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Update
import com.ixlavio.kinesis.database.entities.Setting
import io.reactivex.Flowable

@Dao
interface SettingDao {
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insertSetting(user: Setting)

    @Delete
    fun deleteSetting(user: Setting)

    @Update(onConflict = OnConflictStrategy.REPLACE)
    fun updateSetting(user: Setting)

    @Query("DELETE FROM setting")
    fun clearSettings()

    @Query("select * from setting")
    fun getAllSettings(): Flowable<List<Setting>>

    /**
     * Room's Flowable of a single entity emits nothing while no row matches, whereas
     * retrieveSettingByKey returns null in that case.
     */
    @Query("select * from setting where setting_key = :key")
    fun findSettingByKey(key: String): Flowable<Setting>

    @Query("select * from setting where setting_key = :key")
    fun retrieveSettingByKey(key: String): Setting?
}
