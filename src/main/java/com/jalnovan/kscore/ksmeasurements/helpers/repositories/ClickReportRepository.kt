/*
 * Builds and sends click measurement reports. A fabricated click is looked up by page and button
 * tag, paired with a page view, and passed to reportClick. reportClick copies item, channel and
 * content-type fields from the page view onto the click JSON. On a background coroutine it then
 * fills a click schema map from the click's keys, supplies a generated click id if none was set,
 * and marks other unfilled mandatory entries as error. The finished map is reported on the IO
 * dispatcher.
 */
package com.jalnovan.kscore.ksmeasurements.helpers.repositories

import android.util.Log
import com.jalnovan.kscore.KsCoreManager
import com.jalnovan.kscore.helpers.Utils
import com.jalnovan.kscore.ksmeasurements.helpers.CustomReportValue
import com.jalnovan.kscore.ksmeasurements.helpers.EventType
import com.jalnovan.kscore.ksmeasurements.helpers.Name
import com.jalnovan.kscore.ksmeasurements.model.schema.SchemaMapFactory
import com.jalnovan.kscore.ksmeasurements.model.schema.SchemaObject
import java.util.EnumMap
import kotlinx.coroutines.DelicateCoroutinesApi
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.json.JSONException
import org.json.JSONObject

class ClickReportRepository {


    @Throws(JSONException::class)
    fun reportFabricatedClick(pageTag: String, buttonTag: String, givenDomoPageView: JSONObject?) {
        // When no click is configured for this page and button, the result is empty and nothing is
        // reported beyond the log line.
        val domoClick: JSONObject = KsCoreManager.getClickItemForFabricatedPage(pageTag, buttonTag)
        // an empty page view given by the caller is treated like a missing one
        val domoPageView: JSONObject = givenDomoPageView?.takeIf { Utils.isNotEmpty(it) }
            ?: KsCoreManager.getFabricatedPageViewById(pageTag)
        Log.d(
            "checkDomoClick",
            "fabricated onClick: is domo empty = ${Utils.isEmpty(domoClick)}"
        )
        if (Utils.isNotEmpty(domoClick)) {
            reportClick(domoClick, domoPageView)
        }
    }


    @Throws(JSONException::class)
    fun reportClick(domoClick: JSONObject, domoPageView: JSONObject) {
        if (Utils.isNotEmpty(domoClick)) {
            // The page view wins over the click for these four fields; where a lookup yields null,
            // JSONObject.put with a null value removes that key from the click instead of storing
            // null.
            if (Utils.isNotEmpty(domoPageView)) {
                //override click values from pageView:
                val itemId: String? = Utils.getJsonStringValue(domoPageView, Name.item_id.name)
                domoClick.put(Name.item_id.name, itemId)
                val channelId: String? =
                    Utils.getJsonStringValue(domoPageView, Name.channel_id.name)
                domoClick.put(Name.channel_id.name, channelId)
                val channelDepth: Int? =
                    Utils.getJsonIntValue(domoPageView, Name.channel_depth.name)
                domoClick.put(Name.channel_depth.name, channelDepth)

                val contentType: String? =
                    Utils.getJsonStringValue(domoPageView, Name.content_type.name)
                domoClick.put(Name.content_type.name, contentType)

            }

            // Taken on the calling thread before launching, so scheduling delay in the coroutine
            // does not shift the reported time.
            val timeStamp = System.currentTimeMillis()

            // send click:
            @OptIn(DelicateCoroutinesApi::class)
            GlobalScope.launch(Dispatchers.Default) {

                val clickMap: EnumMap<Name, SchemaObject> =
                    KsCoreManager.prepareReport(EventType.click, timeStamp)
                // An empty schema map from prepareReport means there is nothing to fill, so no
                // report is sent.
                if (clickMap.isNotEmpty()) {

                    val keys = domoClick.keys()
                    while (keys.hasNext()) {
                        val key = keys.next()

                        // Keys that match no Name constant, such as a key named foo, are logged
                        // and skipped rather than aborting the whole report.
                        val ksmName: Name = try {
                            Name.valueOf(key)
                        } catch (e: java.lang.Exception) {
                            // Handles the case where the value is not a member of the enum
                            Log.d("KsCoreTag", "ERROR!! no enum for $key")
                            continue
                        }

                        when (ksmName) {
                            Name.undefined -> continue
                            Name.clicked_item_url -> {
                                // Only the clicked URL goes through encodeOnce; all other keys are
                                // copied as their raw JSON values.
                                val value = Utils.encodeOnce(domoClick.optString(ksmName.name))
                                SchemaMapFactory.setReportValue(clickMap, ksmName, value)
                            }
                            else -> {
                                val value = domoClick[ksmName.name]
                                SchemaMapFactory.setReportValue(clickMap, ksmName, value)
                            }
                        }
                    }
                    // Entries still at none after the copy loop are the schema fields the click
                    // JSON did not supply.
                    val nonFilledSchemaItems =
                        clickMap.filter { it.value.reportValue == CustomReportValue.none }
                    nonFilledSchemaItems.keys.forEach { ksmName ->
                        when (ksmName) {
                            // A click id is generated only when the click did not already carry
                            // one, so a supplied id is kept.
                            Name.click_id -> {
                                val clickId = KsCoreManager.generateClickId()
                                SchemaMapFactory.setReportValue(clickMap, ksmName, clickId)
                            }
                            else -> {
                                Log.d(
                                    "unsuccessful",
                                    "reportClick: Unhandled CLICK key = $ksmName: "
                                )
                                // update schema map only if mandatory:
                                clickMap[ksmName]?.let {
                                    // Optional fields left unfilled stay at none, while missing
                                    // mandatory ones are marked error so the report shows them as
                                    // failed.
                                    if (it.mandatory) SchemaMapFactory.setReportValue(
                                        clickMap,
                                        ksmName,
                                        CustomReportValue.error
                                    )
                                }
                            }
                        }
                    }

                    // The log and the report call run on the IO dispatcher, after the map has been
                    // fully filled on the default dispatcher.
                    withContext(Dispatchers.IO) {
                        val itemId: Any? = clickMap[Name.item_id]?.reportValue
                        val clickedItemId: Any? = clickMap[Name.clicked_item_id]?.reportValue
                        Log.i("Report_Click", "item_id = $itemId , clicked_item_id = $clickedItemId")
                        KsCoreManager.report(EventType.click, clickMap)
                    }

                }
            }
        }
    }

}
