/*
 * Holds everything needed for a deferred design update; when invoked, it converts the nullable
 * basic options to a base design and passes them, with the stored rect, padding flag, gif player,
 * lifecycle scope and ready-wait flag, to the component's non-focusable design setter.
 */
package com.valnolio.inthegametv.flexi.components.base

import androidx.lifecycle.LifecycleCoroutineScope
import com.valnolio.inthegametv.flexi.domain.model.FlexiDesignBasic
import com.valnolio.inthegametv.flexi.domain.model.FlexiVideoRect
import com.valnolio.inthegametv.flexi.mc.GifPlayer
import kotlinx.coroutines.CoroutineScope

// applies the basic design options as a selected, non-focusable design
internal class FocusableDesignUpdate(
    private val options: FlexiDesignBasic?,
    private val component: FlexiBaseComponent<*>,
    private val rect: FlexiVideoRect,
    private val adjustPadding: Boolean,
    private val gifPlayer: GifPlayer?,
    private val lifecycleScope: LifecycleCoroutineScope,
    private val waitOnReady: Boolean
) {
    suspend operator fun invoke(scope: CoroutineScope) {
        // Null options leave the component's design untouched.
        options?.let {
            component.setNonFocusableDesign(
                rect,
                it.toBaseFlexiDesign(),
                adjustPadding,
                gifPlayer,
                lifecycleScope,
                waitOnReady,
                true
            )
        }
    }
}
