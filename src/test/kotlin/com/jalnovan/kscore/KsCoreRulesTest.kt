/*
 * Checks kscore rules that need no server, each on inline data. It parses config parameters,
 * sources, ad rules and user-group roles through KsCoreConfig.init. It maps report values through
 * a schema built from JSON. It chooses feed ad slots from the saved audience. It reads JSON values
 * through Utils, falling back to defaults. KsCoreConfig and AudienceManager are reached without
 * instances, so each test sets the config it relies on before reading from it.
 */
package com.jalnovan.kscore

import android.content.Context
import androidx.room.Room
import androidx.test.core.app.ApplicationProvider
import com.jalnovan.kscore.Audience.Audience
import com.jalnovan.kscore.Audience.AudienceManager
import com.jalnovan.kscore.Audience.AudienceManager.saveToPreferences
import com.jalnovan.kscore.config.KsCoreConfig
import com.jalnovan.kscore.config.items.Sources
import com.jalnovan.kscore.config.items.UserGroupRoles
import com.jalnovan.kscore.feed.model.room.FeedRepositoryLocal
import com.jalnovan.kscore.feed.model.room.FeedRoomDatabase
import com.jalnovan.kscore.feed.model.room.ReactionRepositoryLocal
import com.jalnovan.kscore.feed.viewmodel.BaseFeedViewModel
import com.jalnovan.kscore.helpers.Utils
import com.jalnovan.kscore.helpers.Utils.getJsonBooleanValue
import com.jalnovan.kscore.helpers.Utils.getJsonIntValue
import com.jalnovan.kscore.helpers.Utils.getJsonObject
import com.jalnovan.kscore.helpers.Utils.getJsonStringValue
import com.jalnovan.kscore.helpers.Utils.isNotEmpty
import com.jalnovan.kscore.ksmeasurements.helpers.CustomReportValue
import com.jalnovan.kscore.ksmeasurements.helpers.Name
import com.jalnovan.kscore.ksmeasurements.model.schema.SchemaMapFactory
import com.jalnovan.kscore.ksmeasurements.model.schema.SchemaMapFactory.Companion.generateReport
import com.jalnovan.kscore.ksplayer.helpers.ItemType
import com.jalnovan.kscore.ksplayer.helpers.VideoAdsPolicy
import org.json.JSONArray
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class KsCoreRulesTest {
    private val context = ApplicationProvider.getApplicationContext<Context>()

    @Test
    fun configParamsSourcesRulesAndRolesAreParsed() {
        KsCoreConfig.init(JSONObject("""{
            "params": {"feedHistoryInDays": 60, "autoHideControlsDur": 4, "stopWatchingTime": {"player": 30},
                       "advertising": {"dfp_ad_tag": "tag"}},
            "sources": {"event_schemas": "s", "ipService": "i", "eventSchemasFallback": "f", "sendLog": "l"},
            "adRules": {"live": {"preroll": false, "midroll": true, "itg": true}},
            "userGroupRoles": {"A": {"feedFirstAdPosition": 3, "feedItemsPerAd": 4, "enableAutoSwipe": true}}}"""))
        val params = KsCoreConfig.params
        // Days become milliseconds: 60 × 24 × 60 × 60 × 1000 = 5,184,000,000, which is above Int's
        // maximum, so a Long is expected.
        assertEquals(60L * 24 * 60 * 60 * 1000, params.feedHistoryInMillis)
        // A value of 4 seconds under autoHideControlsDur comes out as 4000 ms.
        assertEquals(4000L, params.autoHideLiveControlsDuration)
        assertEquals(30_000, params.stopWatchingTime.player)
        // The player value of 30 becomes 30,000 ms, while teaser, which is absent from the JSON,
        // takes the default of 600.
        assertEquals(600, params.stopWatchingTime.teaser)
        assertEquals("tag", params.advertising.dfpAdTag)
        // mavvaronType is not in the JSON, so this is its default.
        assertEquals("MAAVARON", params.mavvaronType)
        assertEquals(Sources(sendLog = "l", eventSchemas = "s", eventSchemasFallback = "f", ipService = "i"), KsCoreConfig.sources)
        // The config gives 3 and 4 for group A, yet the expected parsed roles are
        // UserGroupRoles(2, 5, true), not the raw numbers.
        assertEquals(UserGroupRoles(2, 5, true), KsCoreConfig.userGroupRoles["A"])
        // With the live rule set to preroll false and midroll true, the policy is JUST_MIDROLLS;
        // VOD has no rule and gets ALL_ADS.
        assertEquals(VideoAdsPolicy.JUST_MIDROLLS, Utils.getPolicyByItemTypeForAllAds(ItemType.LIVE))
        assertEquals(VideoAdsPolicy.ALL_ADS, Utils.getPolicyByItemTypeForAllAds(ItemType.VOD))
        assertTrue(Utils.shouldInitItgByAdRules(isLive = true))
    }

    @Test
    fun schemaValueTypesDecideWhatIsReported() {
        val map = SchemaMapFactory.createSchemaMapFromJson(JSONArray("""[
            {"name": "pod_index", "type": "integer", "mandatory": false},
            {"name": "speed", "type": "float_", "mandatory": false},
            {"name": "item_id", "type": "string", "error_value": "missing"},
            {"name": "ad_id", "type": "string", "mandatory": false, "default_value": "dflt"},
            {"name": "vendor_id", "type": "string", "mandatory": false, "error_value": "unavailable"},
            {"name": "channel_id", "type": "string", "enabled": false},
            {"name": "no_such_name", "type": "string"},
            {"name": "device_data", "type": "json", "inner_fields": [{"name": "device_os", "type": "string"}]}]"""))
        // An entry with enabled false leaves no key in the map at all.
        assertFalse(map.containsKey(Name.channel_id))

        SchemaMapFactory.setReportValue(map, Name.pod_index, 2L)
        // Speed, declared "float_", is given an Int here and does not appear in the report.
        SchemaMapFactory.setReportValue(map, Name.speed, 3)
        // A blank string counts as missing, so item_id reports its error_value.
        SchemaMapFactory.setReportValue(map, Name.item_id, "  ")
        // default_ takes the entry's default_value, and force_error on the next line takes its
        // error_value.
        SchemaMapFactory.setReportValue(map, Name.ad_id, CustomReportValue.default_)
        SchemaMapFactory.setReportValue(map, Name.vendor_id, CustomReportValue.force_error)
        // device_os is set by its own name but reported nested inside device_data, its
        // inner_fields parent.
        SchemaMapFactory.setReportValue(map, Name.device_os, "Android")

        // no_such_name, which was never set, and the unset optional fields are left out, so the
        // report has exactly these five keys.
        assertEquals(
            mapOf("pod_index" to 2L, "item_id" to "missing", "ad_id" to "dflt", "vendor_id" to "unavailable",
                "device_data" to mapOf("device_os" to "Android")),
            map.generateReport()
        )
    }

    @Test
    fun audienceGroupChoosesFeedAdSlots() {
        KsCoreConfig.init(JSONObject("""{"userGroupRoles": {
            "default": {"feedFirstAdPosition": 3, "feedItemsPerAd": 5, "enableAutoSwipe": false},
            "B": {"feedFirstAdPosition": 2, "feedItemsPerAd": 3, "enableAutoSwipe": true}}}"""))
        // An in-memory database gives the view model real DAOs without files, and it is closed at
        // the end.
        val db = Room.inMemoryDatabaseBuilder(context, FeedRoomDatabase::class.java).build()
        val viewModel = BaseFeedViewModel(FeedRepositoryLocal(db.feedDao), ReactionRepositoryLocal(db.reactionDao))

        AudienceManager.createAudienceFromJson(JSONObject("""{"userGroup": "B", "experimentType": "native_ad"}""")).saveToPreferences(context)
        // Saving the audience also makes it the current AudienceManager.audience, which matches
        // what reading it back from preferences returns.
        assertEquals(AudienceManager.audience, AudienceManager.getAudienceFromPreferences(context))
        viewModel.initAdIndex()
        assertEquals(1, viewModel.nextAdIndex.value)
        // For group B, with the config's first position 2 and three items per ad, the first slot
        // is 1 and the next is 5.
        assertEquals(5, viewModel.getNextAdIndex_2())

        // The control group of the native_ad experiment gets no feed ads, nor does a group without roles.
        Audience(userGroup = "B", controlGroup = true, experimentType = "native_ad").saveToPreferences(context)
        viewModel.initAdIndex()
        assertEquals(-1, viewModel.nextAdIndex.value)
        // Group C has no roles, and it gets -1 even though "default" roles are configured.
        Audience(userGroup = "C").saveToPreferences(context)
        viewModel.initAdIndex()
        assertEquals(-1, viewModel.nextAdIndex.value)
        db.close()
    }

    @Test
    fun jsonReadersGiveDefaultsForMissingNullAndMistypedKeys() {
        val json = JSONObject("""{"s": "x", "n": null, "i": "7", "a": [1], "b": "true"}""")
        // A missing key gives an empty string, and an explicit null gives the passed default "d".
        assertEquals("", Utils.getJsonStringValue(json, "missing"))
        assertEquals("d", Utils.getJsonStringValue(json, "n", "d"))
        assertEquals("x", json.getJsonStringValue("s"))
        // The string "7" is parsed as 7, while the non-numeric "x" falls back to the given 5.
        assertEquals(7, json.getJsonIntValue("i"))
        assertEquals(5, Utils.getJsonIntValue(json, "s", 5))
        assertEquals(0L, Utils.getJsonLongValue(json, "missing"))
        // The string "true" reads as true.
        assertTrue(json.getJsonBooleanValue("b"))
        // The default is passed as the Double 2.5 and returned as the Float 2.5f.
        assertEquals(2.5f, Utils.getJsonFloatValue(json, "missing", 2.5))
        // A value of the wrong type gives an empty object or an empty array rather than throwing.
        assertEquals(0, Utils.getJsonObject(json, "a").length())
        assertFalse(json.getJsonObject("missing").isNotEmpty)
        assertEquals(0, Utils.getJsonArray(json, "s").length())
    }
}
