/*
 * Carries animation settings as strings from the response and turns them into typed values when
 * mapping to FlexiItemAnimations.
 */
package com.valnolio.inthegametv.flexi.data.model

import com.google.gson.annotations.SerializedName
import com.valnolio.inthegametv.flexi.domain.model.FlexiItemAnimations

data class FlexiAnimationsResponse(
    @SerializedName("id")
    val id: String?,
    val animationIn: String?,
    val animationInTime: String?,
    val animationOut: String?,
    val animationOutTime: String?,
    val animationInFade: String?,
    val animationOutFade: String?,
    val animationInDelay: String?,
    val animationOutDelay: String?
) {
    companion object {
        /**
         * Visible only inside the module; times and delays that fail to parse become null instead
         * of throwing, so "0.5" gives 0.5 and "abc" gives null, while the fade flags accept only
         * exactly "true" or "false", so "True" or "1" also give null.
         */
        internal fun FlexiAnimationsResponse.toObjectDomain() = FlexiItemAnimations(
            id = id,
            animationIn = animationIn,
            animationInTime = animationInTime?.toDoubleOrNull(),
            animationOut = animationOut,
            animationOutTime = animationOutTime?.toDoubleOrNull(),
            animationInFade = animationInFade?.toBooleanStrictOrNull(),
            animationOutFade = animationOutFade?.toBooleanStrictOrNull(),
            animationInDelay = animationInDelay?.toDoubleOrNull(),
            animationOutDelay = animationOutDelay?.toDoubleOrNull()
        )
    }
}
