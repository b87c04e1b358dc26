/*
 * Function object that starts an async job in scope for each view it is given, running
 * animateElementInInternalAsync on that view with component in scope as receiver, and returns the
 * Deferred.
 */
package com.valnolio.inthegametv.flexi.components.base

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.async

internal class ButtonAnimAsync(val scope: CoroutineScope, val component: FlexiBaseComponent<*>) :
    Function1<FlexiBaseComponent<*>, Deferred<Unit>> {
    override fun invoke(view: FlexiBaseComponent<*>): Deferred<Unit> {
        return scope.async {
            with(component) { view.animateElementInInternalAsync() }
        }
    }
}
