/*
 * Notified with a scroll position when the current feed list changes.
 */
package com.jalnovan.kscore.helpers

fun interface FeedChangeListener {
    fun onCurrentListChanged(scrollTo: Int)
}
