/*
 * Marks a background load as failed by publishing a terminating error, tagged with the
 * background's image, into the shared wait state.
 */
package com.valnolio.inthegametv.flexi.components.base

import com.valnolio.inthegametv.flexi.domain.model.FlexiBackground
import kotlinx.coroutines.flow.MutableStateFlow

// reports a failed background load
internal class PrefetchBackgroundError(
    private val state: MutableStateFlow<IFlexiWaitable.FlexiWaitableState>,
    private val background: FlexiBackground
) : () -> Unit {
    override fun invoke() {
        // A null image is reported as an empty string.
        state.value = IFlexiWaitable.FlexiWaitableState.TerminatingError(background.image.orEmpty())
    }
}
