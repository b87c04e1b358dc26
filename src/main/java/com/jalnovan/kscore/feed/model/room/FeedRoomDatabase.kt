/*
 * Declares the Room database at schema version 14, holding the FeedItem and ReactionItem entities
 * and exposing a FeedDao and a ReactionDao. getDatabase builds a single process-wide instance
 * lazily, and every later call returns that same object. Upgrades from version 9 run through the
 * listed auto-migrations one step at a time.
 */
package com.jalnovan.kscore.feed.model.room

import android.content.Context
import androidx.room.AutoMigration
import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase
import androidx.room.TypeConverters
import com.jalnovan.kscore.feed.model.FeedItem
import com.jalnovan.kscore.feed.model.ReactionItem
import com.jalnovan.kscore.helpers.KsConverters

/**
 * The steps chain, so a database at version 9 runs 9→10, 10→11 and so on up to 14 in order. Only
 * the 9→10 and 10→11 steps name a spec class. Versions below 9 have no listed step.
 */
@Database(
    entities = [FeedItem::class, ReactionItem::class],
    version = 14,
    autoMigrations = [
        AutoMigration(
            from = 9,
            to = 10,
            spec = AutoMigration9To10Specs::class
        ),
        AutoMigration(
            from = 10,
            to = 11,
            spec = AutoMigration10To11Specs::class
        ),
        AutoMigration(
            from = 11,
            to = 12
        ),
        AutoMigration(
            from = 12,
            to = 13
        ),
        AutoMigration(
            from = 13,
            to = 14
        )
    ]
)
@TypeConverters(KsConverters::class)
abstract class FeedRoomDatabase : RoomDatabase() {
    abstract val feedDao: FeedDao
    abstract val reactionDao: ReactionDao

    companion object {
        @Volatile
        private var INSTANCE: FeedRoomDatabase? = null
        fun getDatabase(context: Context): FeedRoomDatabase {
            // Double-checked locking: the volatile read skips the lock once the instance exists,
            // and the second check inside synchronized stops two racing threads from each building
            // a database.
            return INSTANCE ?: synchronized(this) {
                // applicationContext keeps the singleton from holding on to an Activity or another
                // short-lived context.
                val instance = INSTANCE ?: Room.databaseBuilder(
                    context.applicationContext,
                    FeedRoomDatabase::class.java,
                    "feed_database"
                )
                    // Wipes and rebuilds instead of migrating if no 'Migration' object.
                    .fallbackToDestructiveMigration()
                    .build()
                INSTANCE = instance
                instance // return instance
            }
        }
    }
}
