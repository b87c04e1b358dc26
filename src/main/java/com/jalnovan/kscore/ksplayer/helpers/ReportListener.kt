package com.jalnovan.kscore.ksplayer.helpers

/**
 * Called once a report has been handed on, or at once when nothing is reported.
 */
fun interface ReportListener {
    fun onFinish()
}
