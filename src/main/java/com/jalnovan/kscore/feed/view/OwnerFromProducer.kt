/*
 * Wraps an owner-producing function, calling it anew on every invoke without caching.
 */
package com.jalnovan.kscore.feed.view

import androidx.lifecycle.ViewModelStoreOwner

class OwnerFromProducer(private val ownerProducer: () -> ViewModelStoreOwner) : () -> ViewModelStoreOwner {
    override fun invoke(): ViewModelStoreOwner = ownerProducer()
}
