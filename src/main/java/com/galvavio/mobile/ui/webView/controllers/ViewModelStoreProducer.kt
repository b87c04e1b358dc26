/*
 * Returns the view model store of the lazily resolved owner, and the first invoke triggers the
 * Lazy's initialization.
 */
package com.galvavio.mobile.ui.webView.controllers

import androidx.lifecycle.ViewModelStore
import androidx.lifecycle.ViewModelStoreOwner

class ViewModelStoreProducer(private val ownerDelegate: Lazy<ViewModelStoreOwner>) :
    () -> ViewModelStore {
    override fun invoke(): ViewModelStore {
        return ownerDelegate.value.viewModelStore
    }
}
