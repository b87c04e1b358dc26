/*
 * Tries to unlock the child content state only when call is true, and otherwise does nothing.
 */
package com.valnolio.inthegametv.flexi.components.video

import com.valnolio.inthegametv.flexi.components.base.IFlexiWaitable
import com.valnolio.inthegametv.flexi.components.base.IFlexiWaitable.Companion.tryUnlock

private suspend fun FlexiVideoComponent.unlockChildContent(call: Boolean) {
    if (call) {
        childContentState.tryUnlock()
    }
}
