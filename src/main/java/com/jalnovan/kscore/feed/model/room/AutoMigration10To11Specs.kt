/*
 * An empty spec that Room's 10-to-11 auto-migration calls after migrating.
 */
package com.jalnovan.kscore.feed.model.room

import androidx.room.migration.AutoMigrationSpec

@Suppress("unused")
internal class AutoMigration10To11Specs : AutoMigrationSpec
