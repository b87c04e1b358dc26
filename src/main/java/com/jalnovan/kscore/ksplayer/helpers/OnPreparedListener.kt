/*
 * Only onPrepared must be implemented; onError does nothing by default, and showMessage defaults
 * to false.
 */
package com.jalnovan.kscore.ksplayer.helpers

interface OnPreparedListener {
    fun onPrepared()
    fun onError(messageType: Int, showMessage: Boolean = false) { }
}
