/*
 * User rows are written with replace-on-clash inserts, wiped with one DELETE and read back whole.
 * UserDao_Impl implements each call synchronously.
 */
package com.ixlavio.kinesis.database.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import com.ixlavio.kinesis.database.entities.User

@Dao
interface UserDao {
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insertUser(user: User)

    @Query("DELETE FROM user")
    fun clearUsers()

    @Query("select * from user")
    fun getCurrentUserList(): List<User>
}
