/*
 * Builds AdRules from a JSON object by reading its "vod" and "live" sub-objects through Utils
 * helpers and turning each into an AdRule, passing the fallback value shown at each call.
 */
package com.jalnovan.kscore.config.items

import com.jalnovan.kscore.helpers.Utils
import org.json.JSONObject

class AdrulesFactoryFactory {
    companion object {
        fun createAdRulesFromJson(jsonObject: JSONObject) : AdRules {
            return AdRules(
                    vod = createAdRuleFromJson(Utils.getJsonObject(jsonObject, "vod")),
                    live = createAdRuleFromJson(Utils.getJsonObject(jsonObject, "live")))
        }

        fun createAdRuleFromJson(jsonObj: JSONObject): AdRule {
            // Only the three raw arrays are passed here; the AdRule init fills the excluded lists
            // from them, so the list parameters keep their empty defaults.
            return AdRule(
                    volume = Utils.getJsonFloatValue(jsonObj,"volume",1.0),
                    preroll = Utils.getJsonBooleanValue(jsonObj, "preroll", true),
                    midroll = Utils.getJsonBooleanValue(jsonObj,"midroll", true),
                    itg = Utils.getJsonBooleanValue(jsonObj,"itg", false),
                    prerollExcludedJsonArray = Utils.getJsonArray(jsonObj, "prerollExcluded"),
                    midrollExcludedJsonArray = Utils.getJsonArray(jsonObj, "midrollExcluded"),
                    itgExcludedJsonArray= Utils.getJsonArray(jsonObj, "itgExcluded")
            )

        }
    }
}
