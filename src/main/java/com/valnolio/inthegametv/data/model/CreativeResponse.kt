/*
 * Gson shape of an ad creative, converted into the domain Creative with defaults for missing
 * fields.
 */
package com.valnolio.inthegametv.data.model

import com.google.gson.annotations.SerializedName
import com.valnolio.inthegametv.domain.model.Creative

data class CreativeResponse(
    val campaignId: String?,
    val channelSlug: String?,
    val id: String?,
    val type: String?,
    val name: String?,
    @SerializedName("code", alternate = ["creative"])
    val code: String?,
    val devices: List<String>?,
    val screenSizes: List<String>?,
    val aspectRatios: List<String>?,
) {
    companion object {
        /**
         * Null id, name and code become empty strings. The campaign id, the type (as subType) and
         * the three lists stay nullable.
         */
        fun CreativeResponse.toDomain(): Creative {
            with(this) {
                return Creative(
                    campaignId = campaignId,
                    id = id ?: "",
                    name = name ?: "",
                    creative = code ?: "",
                    subType = type,
                    devices = devices,
                    screenSizes = screenSizes,
                    aspectRatios = aspectRatios
                )
            }
        }
    }
}
