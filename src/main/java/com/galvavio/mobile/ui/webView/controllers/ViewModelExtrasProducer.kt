/*
 * Supplies CreationExtras for view model creation. It uses the given producer's result when that
 * is non-null. Otherwise it uses the lazily resolved owner's default extras if the owner offers a
 * default factory, and CreationExtras.Empty if not.
 */
package com.galvavio.mobile.ui.webView.controllers

import androidx.lifecycle.HasDefaultViewModelProviderFactory
import androidx.lifecycle.ViewModelStoreOwner
import androidx.lifecycle.viewmodel.CreationExtras

class ViewModelExtrasProducer(
    private val extrasProducer: (() -> CreationExtras)?,
    private val ownerDelegate: Lazy<ViewModelStoreOwner>
) : () -> CreationExtras {
    override fun invoke(): CreationExtras {
        return extrasProducer?.invoke()
            ?: (((ownerDelegate.value as? HasDefaultViewModelProviderFactory)
                ?.defaultViewModelCreationExtras)
                ?: CreationExtras.Empty)
    }
}
