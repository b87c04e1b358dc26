/*
 * Init result callback whose methods default to no-ops, overridable individually.
 */
package com.jalnovan.kscore.helpers

interface InitCallback {
    fun onSuccess() {}
    fun onError(messageType: Int, showMessage: Boolean = false) {}
}
