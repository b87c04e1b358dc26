/*
 * Callable that launches, in the stored scope, animateElementInInternalAsync for each given view
 * inside with(component), handing back a Deferred the caller can await.
 */
package com.valnolio.inthegametv.flexi.components.base

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.async

internal class ContainerAnimAsync(val scope: CoroutineScope, val component: FlexiBaseComponent<*>) :
    Function1<FlexiBaseComponent<*>, Deferred<Unit>> {
    override fun invoke(view: FlexiBaseComponent<*>): Deferred<Unit> {
        return scope.async {
            with(component) { view.animateElementInInternalAsync() }
        }
    }
}
