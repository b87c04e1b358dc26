/*
 * Takes feed_table from version 2 to 3 by adding a non-null importance integer column, which
 * existing rows fill with 0.
 */
package com.jalnovan.kscore.feed.model.room

import androidx.room.migration.Migration
import androidx.sqlite.execSQL
import androidx.sqlite.SQLiteConnection

internal class FeedRoomDatabase_AutoMigration_2_3_Impl : Migration(2, 3) {
    public override fun migrate(connection: SQLiteConnection) {
        connection.execSQL("ALTER TABLE `feed_table` ADD COLUMN `importance` INTEGER NOT NULL DEFAULT 0")
    }
}
