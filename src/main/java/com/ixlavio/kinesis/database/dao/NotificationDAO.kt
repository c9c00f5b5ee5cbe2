/*
 * Room DAO for stored notification entries, read either once on the calling thread or as a
 * Flowable that emits the current rows and emits again whenever the table changes. Rows are
 * matched by notificationId text or by alertType number. readNotifications selects rows with
 * isRead 1 and isUploaded and isConfirmed 0, and uploadedNotifications selects rows with
 * isUploaded 1 and isConfirmed 0.
 */
package com.ixlavio.kinesis.database.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Update
import com.ixlavio.kinesis.database.entities.NotificationEntry
import io.reactivex.Flowable

@Dao
interface NotificationDAO {
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insertNotification(notification: NotificationEntry)

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insertNotifications(notifications: ArrayList<NotificationEntry>)

    @Update(onConflict = OnConflictStrategy.REPLACE)
    fun updateNotification(notification: NotificationEntry)

    /**
     * Removes every row with that id; an unknown id removes nothing.
     */
    @Query("DELETE FROM notificationentry where notificationId = :id")
    fun deleteNotificationWith(id: String)

    @Query("DELETE FROM notificationentry")
    fun clearNotifications()

    @Query("select * from notificationentry")
    fun observeAllNotifications(): Flowable<List<NotificationEntry>>

    @Query("select * from notificationentry")
    fun getAllNotifications(): List<NotificationEntry>

    @Query("select * from notificationentry where alertType = :ofType")
    fun getNotifications(ofType: Int): List<NotificationEntry>

    @Query("select * from notificationentry where alertType = :ofType")
    fun getSubscribeableNotifications(ofType: Int): Flowable<List<NotificationEntry>>

    @get:Query("select * from notificationentry where isRead = 1 AND isUploaded = 0 AND isConfirmed = 0")
    val readNotifications: List<NotificationEntry>

    @get:Query("select * from notificationentry where isUploaded = 1 AND isConfirmed = 0")
    val uploadedNotifications: List<NotificationEntry>

    /**
     * Null when nothing matches; with several matches, the first row the cursor gives is returned.
     */
    @Query("select * from notificationentry where notificationId = :id")
    fun findNotificationByID(id: String): NotificationEntry?
}
