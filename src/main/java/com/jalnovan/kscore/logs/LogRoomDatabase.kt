/*
 * Declares the Room database that holds log_table and hands out one shared instance, built on the
 * first request.
 */
package com.jalnovan.kscore.logs

import android.content.Context
import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase

@Database(
    entities = [KsLog::class],
    version = 1,
    exportSchema = true
)
abstract class LogRoomDatabase : RoomDatabase() {
    abstract val dao : LogDao

    companion object {
        @Volatile
        private var INSTANCE: LogRoomDatabase? = null

        fun getDatabase(context: Context): LogRoomDatabase {
            // The volatile field lets later calls return the stored instance without taking the
            // lock.
            return INSTANCE ?: synchronized(this) {
                // The application context is used, so the shared database does not keep the
                // caller's context alive.
                val instance = Room.databaseBuilder(
                    context.applicationContext,
                    LogRoomDatabase::class.java,
                    "log_database"
                )
                    .build()
                INSTANCE = instance
                instance
            }
        }
    }
}
