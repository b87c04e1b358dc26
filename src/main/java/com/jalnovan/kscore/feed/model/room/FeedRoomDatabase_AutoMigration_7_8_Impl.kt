/*
 * Moves the schema from version 7 to 8 without running any SQL statement.
 */
package com.jalnovan.kscore.feed.model.room

import androidx.room.migration.Migration
import androidx.sqlite.SQLiteConnection

internal class FeedRoomDatabase_AutoMigration_7_8_Impl : Migration(7, 8) {
    public override fun migrate(connection: SQLiteConnection) {
    }
}
