/*
 * Takes feed_table from version 3 to 4 by adding a non-null authorImageTheme_markerColor text
 * column that existing rows get as ''.
 */
package com.jalnovan.kscore.feed.model.room

import androidx.room.migration.Migration
import androidx.sqlite.execSQL
import androidx.sqlite.SQLiteConnection

internal class FeedRoomDatabase_AutoMigration_3_4_Impl : Migration(3, 4) {
    public override fun migrate(connection: SQLiteConnection) {
        connection.execSQL("ALTER TABLE `feed_table` ADD COLUMN `authorImageTheme_markerColor` TEXT NOT NULL DEFAULT ''")
    }
}
