/*
 * Room data access for the single-table user store, with one-shot and observable reads of the
 * stored user.
 */
package com.valnolio.inthegametv.data.db.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import com.valnolio.inthegametv.data.db.model.UserDB
import kotlinx.coroutines.flow.Flow

@Dao
interface UserDao {

    /**
     * REPLACE overwrites any row with the same primary key id and returns the new rowid.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insert(user: UserDB): Long

    @Query("DELETE FROM user")
    fun deleteAll(): Int

    /**
     * Returns null when no row matches; if several rows match, Room returns the first one.
     */
    @Query("SELECT * FROM user where id>0")
    fun getUser(): UserDB?

    @Query("SELECT * FROM user where id>0")
    fun observeUser(): Flow<UserDB?>
}
