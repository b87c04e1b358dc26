/*
 * Moves the schema from version 6 to 7 without running any SQL statement.
 */
package com.jalnovan.kscore.feed.model.room

import androidx.room.migration.Migration
import androidx.sqlite.SQLiteConnection

internal class FeedRoomDatabase_AutoMigration_6_7_Impl : Migration(6, 7) {
    public override fun migrate(connection: SQLiteConnection) {
    }
}
