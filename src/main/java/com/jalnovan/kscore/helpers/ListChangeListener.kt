package com.jalnovan.kscore.helpers

/**
 * Called once the feed adapter has committed a submitted list.
 */
fun interface ListChangeListener {
    fun onCurrentListChanged()
}
