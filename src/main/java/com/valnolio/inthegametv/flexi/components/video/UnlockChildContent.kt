package com.valnolio.inthegametv.flexi.components.video

import com.valnolio.inthegametv.flexi.components.base.IFlexiWaitable

/**
 * Unlocks childContentState only when call is true. Otherwise it does nothing.
 */
private suspend fun FlexiVideoComponent.unlockChildContent(call: Boolean) {
    if (call) {
        IFlexiWaitable.tryUnlock(childContentState)
    }
}
