package com.jalnovan.kscore.helpers

/**
 * Registered with KsApplication, which calls it when the app goes to background or comes back.
 */
interface OnAppBackgroundListener {
    fun onAppBackground()
    fun onAppForeground()
}
