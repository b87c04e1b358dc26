/*
 * Extends Category with two methods marked @JavascriptInterface, so page scripts in a WebView can
 * call them once the object is added to it.
 */
package com.telnotra.dmpclient.api.jsbridge

import android.webkit.JavascriptInterface

import com.telnotra.dmpclient.api.category.Category

interface JSInterface: Category {
    @JavascriptInterface
    fun refreshUserData()

    @JavascriptInterface
    @Throws(InterruptedException::class)
    fun getUserData(): String
}
