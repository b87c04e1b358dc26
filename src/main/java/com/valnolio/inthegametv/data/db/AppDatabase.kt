/*
 * Room database of schema version 1 whose only table holds UserDB rows, reached through userDao.
 */
package com.valnolio.inthegametv.data.db

import androidx.room.Database
import androidx.room.RoomDatabase
import com.valnolio.inthegametv.data.db.dao.UserDao
import com.valnolio.inthegametv.data.db.model.UserDB

@Database(entities = [UserDB::class], version = 1, exportSchema = false)
abstract class AppDatabase : RoomDatabase() {
    abstract fun userDao(): UserDao
}
