/*
 * Turns a component type string from JSON into an enum constant, giving UNKNOWN instead of failing
 * on anything unrecognised. The adapter builds a map from each constant's SerializedName value
 * when it is created, and deserialize only looks strings up in that map.
 */
package com.galvavio.mobile.ui.lobby.models.dto

import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import com.google.gson.annotations.JsonAdapter
import com.google.gson.annotations.SerializedName
import java.lang.reflect.Type

@JsonAdapter(ComponentType.Adapter::class)
enum class ComponentType {

    @SerializedName("mainComponentNews")
    MAIN_COMPONENT_NEWS,

    @SerializedName("mainComponentItems")
    MAIN_COMPONENT_ITEMS,

    @SerializedName("shortsComponent")
    SHORTS,

    @SerializedName("genericComponent")
    GENERIC,

    @SerializedName("ad")
    AD,

    @SerializedName("adPremium")
    AD_PREMIUM,

    @SerializedName("reportersChat")
    REPORTERS_CHAT,

    @SerializedName("outbrain")
    OUTBRAIN,

    @SerializedName("outbrainFooter")
    OUTBRAIN_FOOTER,

    @SerializedName("embed")
    EMBED,

    UNKNOWN;

    internal class Adapter : JsonDeserializer<ComponentType> {
        /**
         * Keys are wire names, so "shortsComponent" maps to SHORTS; UNKNOWN has no annotation, so
         * its own name is its key.
         */
        private val lookup = entries.associateBy { type ->
            runCatching {
                ComponentType::class.java.getField(type.name)
                    .getAnnotation(SerializedName::class.java)?.value ?: type.name
            }.getOrDefault(type.name)
        }

        override fun deserialize(
            json: JsonElement,
            typeOfT: Type,
            context: JsonDeserializationContext
        ): ComponentType {
            // asString throws for objects, arrays and JSON null; runCatching turns that into null,
            // which the lookup misses, so the result is UNKNOWN.
            val key = runCatching { json.asString }.getOrNull()
            return lookup[key] ?: UNKNOWN
        }
    }
}
