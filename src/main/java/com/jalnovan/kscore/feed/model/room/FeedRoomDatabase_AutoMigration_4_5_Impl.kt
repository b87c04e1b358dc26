/*
 * Takes feed_table from version 4 to 5 by rebuilding it under a temporary name instead of altering
 * it in place. The steps must run in this order: create _new_feed_table with the new column set,
 * copy the old rows across, drop the old table, then rename the copy to feed_table so later
 * queries find it under its usual name.
 */
package com.jalnovan.kscore.feed.model.room

import androidx.room.migration.Migration
import androidx.sqlite.execSQL
import androidx.sqlite.SQLiteConnection

internal class FeedRoomDatabase_AutoMigration_4_5_Impl : Migration(4, 5) {
    public override fun migrate(connection: SQLiteConnection) {
        // Besides the existing columns, the new table adds authorImageTheme_picUrl,
        // authorImageTheme_openIn and authorImageTheme_domoClick, each defaulting to '', and gives
        // authorImageTheme_url a '' default; vcmId is the primary key.
        connection.execSQL("CREATE TABLE IF NOT EXISTS `_new_feed_table` (`vcmId` TEXT NOT NULL, `videoURL` TEXT NOT NULL, `firstFrameImage` TEXT NOT NULL, `publishDate` INTEGER NOT NULL, `updateDate` INTEGER NOT NULL, `description` TEXT NOT NULL, `author` TEXT NOT NULL, `externalUrl` TEXT NOT NULL, `externalText` TEXT NOT NULL, `externalUrlType` TEXT NOT NULL, `domoPlay` TEXT NOT NULL, `domoClick` TEXT NOT NULL, `shareUrl` TEXT NOT NULL, `savedDate` INTEGER NOT NULL, `progress` INTEGER NOT NULL, `importance` INTEGER NOT NULL DEFAULT 0, `authorImageTheme_text` TEXT NOT NULL, `authorImageTheme_timestamp` INTEGER NOT NULL, `authorImageTheme_url` TEXT NOT NULL DEFAULT '', `authorImageTheme_textColor` TEXT NOT NULL, `authorImageTheme_backgroundColor` TEXT NOT NULL, `authorImageTheme_outline` INTEGER NOT NULL, `authorImageTheme_markedCharacters` TEXT NOT NULL, `authorImageTheme_stripColor` TEXT NOT NULL, `authorImageTheme_markerColor` TEXT NOT NULL DEFAULT '', `authorImageTheme_picUrl` TEXT NOT NULL DEFAULT '', `authorImageTheme_openIn` TEXT NOT NULL DEFAULT '', `authorImageTheme_domoClick` TEXT NOT NULL DEFAULT '', PRIMARY KEY(`vcmId`))")
        // The two column lists pair up by position, 25 columns each; the three new columns are
        // left out of both, so every copied row takes their '' default.
        connection.execSQL("INSERT INTO `_new_feed_table` (`vcmId`,`videoURL`,`firstFrameImage`,`publishDate`,`updateDate`,`description`,`author`,`externalUrl`,`externalText`,`externalUrlType`,`domoPlay`,`domoClick`,`shareUrl`,`savedDate`,`progress`,`importance`,`authorImageTheme_text`,`authorImageTheme_timestamp`,`authorImageTheme_url`,`authorImageTheme_textColor`,`authorImageTheme_backgroundColor`,`authorImageTheme_outline`,`authorImageTheme_markedCharacters`,`authorImageTheme_stripColor`,`authorImageTheme_markerColor`) SELECT `vcmId`,`videoURL`,`firstFrameImage`,`publishDate`,`updateDate`,`description`,`author`,`externalUrl`,`externalText`,`externalUrlType`,`domoPlay`,`domoClick`,`shareUrl`,`savedDate`,`progress`,`importance`,`authorImageTheme_text`,`authorImageTheme_timestamp`,`authorImageTheme_url`,`authorImageTheme_textColor`,`authorImageTheme_backgroundColor`,`authorImageTheme_outline`,`authorImageTheme_markedCharacters`,`authorImageTheme_stripColor`,`authorImageTheme_markerColor` FROM `feed_table`")
        // Dropping only after the copy keeps the rows, and the name feed_table must be free before
        // the rename below.
        connection.execSQL("DROP TABLE `feed_table`")
        connection.execSQL("ALTER TABLE `_new_feed_table` RENAME TO `feed_table`")
    }
}
