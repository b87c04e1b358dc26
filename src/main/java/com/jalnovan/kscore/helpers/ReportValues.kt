/*
 * Values for one ad report; every field has a default, so callers pass only what differs.
 */
package com.jalnovan.kscore.helpers

import com.jalnovan.kscore.ksplayer.helpers.ActionReport

data class ReportValues(
    val adId: String = "",
    val action: ActionReport = ActionReport.none,
    val adType: String = "MAAVARON",
    val adUnitName: String = "",
    val errorMessage: String = "",
    val errorCode: String? = null
)
