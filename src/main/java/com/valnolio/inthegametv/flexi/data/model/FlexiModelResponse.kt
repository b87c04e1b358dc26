package com.valnolio.inthegametv.flexi.data.model

import com.google.gson.JsonObject
import com.google.gson.annotations.SerializedName
import com.valnolio.inthegametv.data.Font
import com.valnolio.inthegametv.flexi.data.model.FlexiElementResponse.Companion.toDomain
import com.valnolio.inthegametv.flexi.data.model.FlexiGeneralResponse.Companion.toDomain
import com.valnolio.inthegametv.flexi.data.model.FlexiTriggerResponse.Companion.toDomain
import com.valnolio.inthegametv.flexi.domain.model.FlexiModel

data class FlexiModelResponse(
    @SerializedName("id") val id: String?,
    val name: String,
    val fonts: List<Font>?,
    val general: FlexiGeneralResponse?,
    val data: JsonObject?,
    val items: List<FlexiElementResponse>?,
    val triggers: List<FlexiTriggerResponse>?
) {
    companion object {
        fun FlexiModelResponse.toDomain(): FlexiModel {
            // A missing data object becomes an empty JsonObject and missing items an empty list,
            // but triggers stays null when absent, so code reading the result must still handle a
            // null trigger list.
            return FlexiModel(
                id = id,
                name = name,
                fonts = fonts,
                general = general?.let { FlexiGeneralResponse.toDomain(it) },
                data = data ?: JsonObject(),
                items = items?.map {
                    it.run { it.toDomain() }
                } ?: emptyList(),
                triggers = triggers?.map { it.run { this.toDomain() } }
            )
        }
    }
}
