package com.galvavio.mobile.ui.lobby.models.ads

import org.json.JSONObject

/**
 * One ad placement: the ad unit path, its custom targeting params and the page (channel vcm id)
 * it serves. Equal when all three are equal.
 */
class DFP @JvmOverloads constructor(
    var iu: String,
    val custParams: JSONObject = JSONObject(),
    val makoPage: String = ""
) {
    val custParamsJson: String get() = custParams.toString()

    override fun equals(other: Any?): Boolean =
        other is DFP && iu == other.iu && makoPage == other.makoPage && custParamsJson == other.custParamsJson

    override fun hashCode(): Int = (iu.hashCode() * 31 + makoPage.hashCode()) * 31 + custParamsJson.hashCode()

    override fun toString(): String = "DFP(iu=$iu, makoPage=$makoPage, custParams=$custParamsJson)"

    companion object {
        @JvmStatic
        fun from(iu: String, custParams: JSONObject, makoPage: String): DFP = DFP(iu, custParams, makoPage)
    }
}
