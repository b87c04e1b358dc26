/*
 * Takes feed_table from version 9 to 10 by rebuilding it: a new table is created, old rows are
 * copied in with several columns renamed, the old table is dropped and the new one is renamed to
 * feed_table. Only then does it pass the connection to the AutoMigration9To10Specs instance held
 * in callback, so onPostMigrate sees the final table. The create, copy, drop, rename order matters
 * because the copy needs both tables and the rename needs the old name free.
 */
package com.jalnovan.kscore.feed.model.room

import androidx.room.migration.AutoMigrationSpec
import androidx.room.migration.Migration
import androidx.sqlite.execSQL
import androidx.sqlite.SQLiteConnection

internal class FeedRoomDatabase_AutoMigration_9_10_Impl : Migration(9, 10) {
    private val callback: AutoMigrationSpec

    init {
        callback = AutoMigration9To10Specs()
    }

    public override fun migrate(connection: SQLiteConnection) {
        // The new layout adds promoTag, authors and a full set of flach_ columns, all with
        // defaults ('' for text, 0 for timestamps), gives every authorImageTheme_ column a
        // default, and replaces the loose link and video columns with externalLink_ and video_
        // prefixed ones, which have no defaults.
        connection.execSQL("CREATE TABLE IF NOT EXISTS `_new_feed_table` (`vcmId` TEXT NOT NULL, `firstFrameImage` TEXT NOT NULL, `publishDate` INTEGER NOT NULL, `updateDate` INTEGER NOT NULL, `title` TEXT NOT NULL DEFAULT '', `description` TEXT NOT NULL, `author` TEXT NOT NULL, `shareUrl` TEXT NOT NULL, `feedUrl` TEXT NOT NULL DEFAULT '', `savedDate` INTEGER NOT NULL, `progress` INTEGER NOT NULL, `importance` INTEGER NOT NULL DEFAULT 0, `promoTag` TEXT NOT NULL DEFAULT '', `authors` TEXT NOT NULL DEFAULT '', `authorImageTheme_text` TEXT NOT NULL DEFAULT '', `authorImageTheme_timestamp` INTEGER NOT NULL DEFAULT 0, `authorImageTheme_url` TEXT NOT NULL DEFAULT '', `authorImageTheme_textColor` TEXT NOT NULL DEFAULT '', `authorImageTheme_backgroundColor` TEXT NOT NULL DEFAULT '', `authorImageTheme_outline` INTEGER NOT NULL DEFAULT false, `authorImageTheme_markedCharacters` TEXT NOT NULL DEFAULT '', `authorImageTheme_stripColor` TEXT NOT NULL DEFAULT '', `authorImageTheme_markerColor` TEXT NOT NULL DEFAULT '', `authorImageTheme_picUrl` TEXT NOT NULL DEFAULT '', `authorImageTheme_openIn` TEXT NOT NULL DEFAULT '', `authorImageTheme_domoClick` TEXT NOT NULL DEFAULT '', `externalLink_url` TEXT NOT NULL, `externalLink_text` TEXT NOT NULL, `externalLink_place` TEXT NOT NULL, `externalLink_domoClick` TEXT NOT NULL, `video_domoPlay` TEXT NOT NULL, `video_videoUrl` TEXT NOT NULL, `flach_text` TEXT NOT NULL DEFAULT '', `flach_timestamp` INTEGER NOT NULL DEFAULT 0, `flach_url` TEXT NOT NULL DEFAULT '', `flach_textColor` TEXT NOT NULL DEFAULT '', `flach_backgroundColor` TEXT NOT NULL DEFAULT '', `flach_outline` INTEGER NOT NULL DEFAULT false, `flach_markedCharacters` TEXT NOT NULL DEFAULT '', `flach_stripColor` TEXT NOT NULL DEFAULT '', `flach_markerColor` TEXT NOT NULL DEFAULT '', `flach_picUrl` TEXT NOT NULL DEFAULT '', `flach_openIn` TEXT NOT NULL DEFAULT '', `flach_domoClick` TEXT NOT NULL DEFAULT '', PRIMARY KEY(`vcmId`))")
        // Columns pair by position, which carries the renames: externalUrl goes to
        // externalLink_url, externalText to externalLink_text, externalUrlType to
        // externalLink_place, domoClick to externalLink_domoClick, domoPlay to video_domoPlay and
        // videoURL to video_videoUrl; promoTag, authors and the flach_ columns are not listed, so
        // copied rows get their defaults.
        connection.execSQL("INSERT INTO `_new_feed_table` (`vcmId`,`firstFrameImage`,`publishDate`,`updateDate`,`title`,`description`,`author`,`shareUrl`,`feedUrl`,`savedDate`,`progress`,`importance`,`authorImageTheme_text`,`authorImageTheme_timestamp`,`authorImageTheme_url`,`authorImageTheme_textColor`,`authorImageTheme_backgroundColor`,`authorImageTheme_outline`,`authorImageTheme_markedCharacters`,`authorImageTheme_stripColor`,`authorImageTheme_markerColor`,`authorImageTheme_picUrl`,`authorImageTheme_openIn`,`authorImageTheme_domoClick`,`externalLink_url`,`externalLink_text`,`externalLink_place`,`externalLink_domoClick`,`video_domoPlay`,`video_videoUrl`) SELECT `vcmId`,`firstFrameImage`,`publishDate`,`updateDate`,`title`,`description`,`author`,`shareUrl`,`feedUrl`,`savedDate`,`progress`,`importance`,`authorImageTheme_text`,`authorImageTheme_timestamp`,`authorImageTheme_url`,`authorImageTheme_textColor`,`authorImageTheme_backgroundColor`,`authorImageTheme_outline`,`authorImageTheme_markedCharacters`,`authorImageTheme_stripColor`,`authorImageTheme_markerColor`,`authorImageTheme_picUrl`,`authorImageTheme_openIn`,`authorImageTheme_domoClick`,`externalUrl`,`externalText`,`externalUrlType`,`domoClick`,`domoPlay`,`videoURL` FROM `feed_table`")
        connection.execSQL("DROP TABLE `feed_table`")
        connection.execSQL("ALTER TABLE `_new_feed_table` RENAME TO `feed_table`")
        // Runs last, so the callback works on feed_table in its version 10 shape.
        callback.onPostMigrate(connection)
    }
}
