/*
 * Builds a MakoCatDFP from a JSON object, reading custParams and iu as strings and preload as a
 * boolean that is mapped to BooleanState.
 */
package com.jalnovan.kscore.helpers

import android.util.Log
import com.jalnovan.kscore.helpers.Utils.getJsonBooleanValue
import com.jalnovan.kscore.helpers.Utils.getJsonStringValue
import com.jalnovan.kscore.helpers.Utils.toBooleanState
import org.json.JSONObject

class MakoCatDFPFactory {
    companion object {
        /**
         * channelVcmId is never read from the JSON; it comes from the caller and defaults to
         * empty.
         */
        fun createMakoCatDFPFFromJson(json: JSONObject, channelVcmId: String = ""): MakoCatDFP {
            Log.d("createMakoCatDFPFFromJson", "createMakoCatDFPFFromJson: $json")
            val custParams = json.getJsonStringValue("custParams")
            val iu = json.getJsonStringValue("iu")
            val preloadJson = json.getJsonBooleanValue("preload")
            val preload = preloadJson.toBooleanState()
            return MakoCatDFP(custParams, iu, channelVcmId ,preload)
        }
    }
}
