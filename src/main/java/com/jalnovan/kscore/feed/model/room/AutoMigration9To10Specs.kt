/*
 * An empty spec that FeedRoomDatabase names for its 9-to-10 auto-migration.
 */
package com.jalnovan.kscore.feed.model.room

import androidx.room.migration.AutoMigrationSpec

@Suppress("unused")
internal class AutoMigration9To10Specs : AutoMigrationSpec
