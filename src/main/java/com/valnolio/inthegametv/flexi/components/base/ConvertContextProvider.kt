package com.valnolio.inthegametv.flexi.components.base

import com.valnolio.inthegametv.error.ITGLogger

/**
 * Adapts a plain context provider for use where a suspending one is expected.
 */
internal suspend fun dummyContextProvider(contextProvider: () -> ITGLogger.ITGContextInternal) =
    contextProvider()
