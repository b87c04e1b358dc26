/*
 * Supplies the logger's DEFAULT internal context whenever invoked, usable as a plain
 * context-provider function.
 */
package com.valnolio.inthegametv.flexi.components.base

import com.valnolio.inthegametv.error.ITGLogger

internal object DefaultContextProvider : (() -> ITGLogger.ITGContextInternal) {
    override fun invoke(): ITGLogger.ITGContextInternal {
        return ITGLogger.ITGContextInternal.DEFAULT
    }
}
