/*
 * Holds readiness flags and a mutable ad count for an ads report.
 */
package com.jalnovan.kscore.ksmeasurements.vm

data class CoreAdsReportState(val pageViewReady: Boolean = false, val adsReady: Boolean = false, var numOfAds: Int = 0)
