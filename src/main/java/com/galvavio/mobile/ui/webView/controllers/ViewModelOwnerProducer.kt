/*
 * Wraps an owner lambda in a class and calls it afresh on every invoke, without caching the
 * result.
 */
package com.galvavio.mobile.ui.webView.controllers

import androidx.lifecycle.ViewModelStoreOwner

class ViewModelOwnerProducer(private val ownerProducer: () -> ViewModelStoreOwner) :
    () -> ViewModelStoreOwner {
    override fun invoke(): ViewModelStoreOwner {
        return ownerProducer()
    }
}
