/*
 * Starts a sibling's out-animation in the given scope, limited to the owner's out-animation total
 * time, and returns it as a Deferred.
 */
package com.valnolio.inthegametv.flexi.components.base

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.async
import kotlinx.coroutines.withTimeoutOrNull

internal class ButtonAnimAsync(
    private val scope: CoroutineScope,
    private val owner: FlexiBaseComponent<*>
) : (FlexiBaseComponent<*>) -> Deferred<Any?> {
    override fun invoke(sibling: FlexiBaseComponent<*>) : Deferred<Any?> = scope.async {
        // Retrieve the animation duration from the model; default to 0 if it's missing
        val timeout = owner.model?.animations?.animationOutTotalTime ?: 0L

        // If there is no model or no time, the limit is 0, so this returns null at once; otherwise
        // the Deferred gets the animation's result, or null on timeout.
        withTimeoutOrNull(timeout) {
            sibling.animateElementOut()
        }
    }
}
