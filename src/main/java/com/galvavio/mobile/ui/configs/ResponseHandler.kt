/*
 * Callback contract with one no-argument method each for success and failure.
 */
package com.galvavio.mobile.ui.configs

interface ResponseHandler {
    fun onSuccess()
    fun onFailure()
}
