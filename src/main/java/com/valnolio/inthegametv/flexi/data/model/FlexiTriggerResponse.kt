/*
 * Converts a trigger payload into a domain FlexiTrigger, filling string defaults for a missing
 * delay or start flag.
 */
package com.valnolio.inthegametv.flexi.data.model

import com.valnolio.inthegametv.flexi.data.model.FlexiActionResponse.Companion.toDomain
import com.valnolio.inthegametv.flexi.domain.model.FlexiTrigger

data class FlexiTriggerResponse(
    val id: String?,
    val delay: String?,
    val performOnStart: String?,
    val actions: List<FlexiActionResponse>?
) {
    companion object {
        fun FlexiTriggerResponse.toDomain(): FlexiTrigger {
            return FlexiTrigger(
                id = id!!,
                delay = delay ?: "",
                performOnStart = performOnStart ?: "false",
                // actions that fail to convert are skipped
                actions = actions!!.mapNotNull { it.run { this.toDomain() } }
            )
        }
    }
}
