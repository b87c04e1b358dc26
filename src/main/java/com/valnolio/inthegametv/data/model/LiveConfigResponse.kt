/*
 * Wraps the live polling interval and maps it to the domain LiveConfig.
 */
package com.valnolio.inthegametv.data.model

import com.valnolio.inthegametv.domain.model.LiveConfig

data class LiveConfigResponse(
    val interval: Long
) {
    companion object {
        /**
         * Declared on a nullable receiver, so a missing response maps to null instead of throwing.
         */
        fun LiveConfigResponse?.toDomain(): LiveConfig? {
            if (this == null)
                return null

            return LiveConfig(
                interval = interval
            )
        }
    }
}
