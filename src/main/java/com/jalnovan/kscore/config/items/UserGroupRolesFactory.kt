/*
 * Converts JSON into UserGroupRoles, either singly or as a map that keeps each key of the outer
 * object.
 */
package com.jalnovan.kscore.config.items

import com.jalnovan.kscore.helpers.Utils.getJsonIntValue
import com.jalnovan.kscore.helpers.Utils.getJsonObject
import org.json.JSONObject

class UserGroupRolesFactory {
    companion object {
        fun createUserGroupRolesMapFromJson(jsonObject: JSONObject): Map<String, UserGroupRoles> {
            return mutableMapOf<String, UserGroupRoles>().apply {
                jsonObject.keys().forEach { key ->
                    this[key] = createUserGroupRolesFromJson(jsonObject.getJsonObject(key))
                }
            }
        }
        fun createUserGroupRolesFromJson(jsonObject: JSONObject): UserGroupRoles {
            // Position drops by one and items-per-ad rises by one, so JSON 3 and 4 give 2 and 5;
            // getBoolean throws if enableAutoSwipe is absent.
            return UserGroupRoles(
                feedFirstAdPosition = (jsonObject.getJsonIntValue("feedFirstAdPosition") - 1),
                feedItemsPerAd = (jsonObject.getJsonIntValue("feedItemsPerAd") + 1),
                enableAutoSwipe = jsonObject.getBoolean("enableAutoSwipe")
            )
        }
    }
}
