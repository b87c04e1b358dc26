/*
 * Takes feed_table from version 5 to 6 by adding a non-null title text column, set to '' in
 * existing rows.
 */
package com.jalnovan.kscore.feed.model.room

import androidx.room.migration.Migration
import androidx.sqlite.execSQL
import androidx.sqlite.SQLiteConnection

internal class FeedRoomDatabase_AutoMigration_5_6_Impl : Migration(5, 6) {
    public override fun migrate(connection: SQLiteConnection) {
        connection.execSQL("ALTER TABLE `feed_table` ADD COLUMN `title` TEXT NOT NULL DEFAULT ''")
    }
}
