package com.valnolio.inthegametv.flexi

import com.valnolio.inthegametv.error.ITGLogger

// Calls the non-suspending context provider from a suspending context.
internal suspend fun FlexiController.canRender(context: () -> ITGLogger.ITGContextInternal?): ITGLogger.ITGContextInternal? {
    // Whatever the provider returns, including null, is passed back unchecked.
    return context()
}
