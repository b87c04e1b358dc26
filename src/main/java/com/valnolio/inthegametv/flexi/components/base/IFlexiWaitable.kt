/*
 * Models readiness as state flows: tryLock sets a named NotReady, tryUnlock sets Ready, and
 * waitTillReady suspends until a flow leaves NotReady or its timeout expires.
 */
package com.valnolio.inthegametv.flexi.components.base

import kotlinx.coroutines.withTimeoutOrNull
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.filter
import kotlinx.coroutines.flow.first

interface IFlexiWaitable {
    companion object {
        /**
         * Errors and Ready both count as unlocked here.
         */
        fun StateFlow<FlexiWaitableState>.isLocked(): Boolean = this.value is FlexiWaitableState.NotReady
        suspend fun StateFlow<FlexiWaitableState>.waitTillReady(timeout: Long): Boolean {
            return withTimeoutOrNull(timeout) {
                // Skips NotReady values and takes the first settled state; only TerminatingError
                // yields false, so NonTerminatingError counts as ready.
                this@waitTillReady.filter { it !is FlexiWaitableState.NotReady }.first() !is FlexiWaitableState.TerminatingError
            } ?: true //Timed out: treat as ready
        }
        fun MutableStateFlow<FlexiWaitableState>.tryUnlock() {
            this.value = FlexiWaitableState.Ready
        }
        /**
         * The name is stored as the NotReady data.
         */
        fun MutableStateFlow<FlexiWaitableState>.tryLock(name: String = "DEFAULT") {
            this.value = FlexiWaitableState.NotReady(name)
        }
    }
    sealed class FlexiWaitableState {
        data class NotReady(val data: String): FlexiWaitableState()
        data class TerminatingError(val data: String): FlexiWaitableState()
        data class NonTerminatingError(val data: String): FlexiWaitableState()
        object Ready : FlexiWaitableState()
    }
    val waitableStates: List<StateFlow<FlexiWaitableState>>
    fun onReady() {}
}
