/*
 * Exercises the Room-backed feed history and reaction repositories on an in-memory database. Items
 * are upserted, read back through flows, filtered by age and deleted once older than the
 * configured number of days. Reactions are looked up by vcmId for a list of feed items.
 * KsCoreConfig is initialised first because deleteOldEntries takes its limit from
 * feedHistoryInDays.
 */
package com.jalnovan.kscore.feed

import android.content.Context
import androidx.room.Room
import androidx.test.core.app.ApplicationProvider
import com.jalnovan.kscore.config.KsCoreConfig
import com.jalnovan.kscore.feed.model.ExternalLink
import com.jalnovan.kscore.feed.model.FeedItem
import com.jalnovan.kscore.feed.model.Place
import com.jalnovan.kscore.feed.model.ReactionItem
import com.jalnovan.kscore.feed.model.room.FeedRepositoryLocal
import com.jalnovan.kscore.feed.model.room.FeedRoomDatabase
import com.jalnovan.kscore.feed.model.room.ReactionRepositoryLocal
import com.jalnovan.kscore.helpers.FeedItemType
import com.jalnovan.kscore.helpers.Reaction
import com.jalnovan.kscore.theme.Theme
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class FeedDatabaseTest {
    /**
     * One day in milliseconds (86,400,000), used to backdate savedDate.
     */
    private val day = 24L * 60 * 60 * 1000

    @Test
    fun watchHistoryAndReactionsAreSavedReadAndAgedOut() = runBlocking {
        // feedHistoryInDays 60 is the age limit that deleteOldEntries applies below.
        KsCoreConfig.init(JSONObject("""{"params": {"feedHistoryInDays": 60}}"""))
        // The database is in memory, so nothing persists between runs, and it is closed at the end
        // of the test.
        val db = Room.inMemoryDatabaseBuilder(ApplicationProvider.getApplicationContext<Context>(), FeedRoomDatabase::class.java).build()
        val feed = FeedRepositoryLocal(db.feedDao)
        val reactions = ReactionRepositoryLocal(db.reactionDao)

        val item = FeedItem(
            vcmId = "v1", type = FeedItemType.news, progress = 1200, flach = Theme(text = "Live", textColor = "#FF0000"),
            externalLink = ExternalLink("https://stub.example/x", "More", Place.button), reaction = Reaction.like
        )
        feed.upsert(item)
        feed.upsert(FeedItem(vcmId = "v2"))
        val saved = feed.localFeedItems.first().single { it.vcmId == "v1" }
        // The repository stamps savedDate on upsert, so the expected value copies it from the
        // stored row. Every other field, the nested theme and link included, must round-trip
        // unchanged.
        assertEquals(item.copy(savedDate = saved.savedDate), saved)
        // Both items were saved just now, so a one-day filter returns both.
        assertEquals(setOf("v1", "v2"), feed.getFilteredFeedItemsByDate(1).first().map { it.vcmId }.toSet())

        // 20 days old stays within the configured 60 days; 61 days old is removed.
        val now = System.currentTimeMillis()
        // Writing through the DAO directly keeps a chosen savedDate; the repository's upsert would
        // stamp its own.
        db.feedDao.upsertFeedItem(saved.copy(savedDate = now - 20 * day))
        db.feedDao.upsertFeedItem(FeedItem(vcmId = "v2", savedDate = now - 61 * day))
        feed.deleteOldEntries()
        assertEquals(listOf("v1"), feed.localFeedItems.first().map { it.vcmId })
        // v1 is now 20 days old, outside a two-day filter, so the list is empty.
        assertEquals(emptyList<FeedItem>(), feed.getFilteredFeedItemsByDate(2).first())

        reactions.upsert(ReactionItem("v1", "https://stub.example/v1"))
        reactions.upsert(ReactionItem("v3", ""))
        // Only v1 comes back, carrying Reaction.like; v3, stored with an empty URL, is not in the
        // result.
        assertEquals(listOf(ReactionItem("v1", "https://stub.example/v1", Reaction.like)),
            reactions.getReactionItemsForFeedItems(listOf(FeedItem(vcmId = "v1"), FeedItem(vcmId = "v3"))))
        reactions.delete(ReactionItem("v1", "https://stub.example/v1"))
        // After delete, a lookup by the same vcmId gives null.
        assertNull(reactions.getReactionItemByVcmId("v1"))
        db.close()
    }
}
