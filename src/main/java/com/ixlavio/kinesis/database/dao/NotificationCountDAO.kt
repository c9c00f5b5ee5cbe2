/*
 * The count is kept as one row: the read selects only id 1, so a count stored under another id is
 * never returned.
 */
package com.ixlavio.kinesis.database.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import com.ixlavio.kinesis.database.entities.NotificationCount
import io.reactivex.Flowable

@Dao
interface NotificationCountDAO {
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insertCount(notification: NotificationCount)

    @Query("DELETE FROM notificationcount")
    fun clearNotificationCount()

    /**
     * Emits an empty list until that row exists.
     */
    @Query("select * from notificationcount where id = 1")
    fun getNotificationCount(): Flowable<List<NotificationCount>>
}
