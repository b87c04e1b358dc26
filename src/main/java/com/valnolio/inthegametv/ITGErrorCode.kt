package com.valnolio.inthegametv

import com.valnolio.inthegametv.domain.model.AnalyticsContext
import com.valnolio.inthegametv.error.ITGLogger

/** Error codes the overlay reports in "error" analytics events. */
enum class ITGErrorCode(val code: Int) {
    FAILED_TO_LOAD(44)
}

/** Sends an "error" event with this context; the message reads "description: error". */
internal fun ITGLogger.ITGContextInternal.send(code: ITGErrorCode, error: String, description: () -> String) =
    ITGLogger.sendErrorEvent(AnalyticsContext(code.code, null, "${description()}: $error", null), { this })
