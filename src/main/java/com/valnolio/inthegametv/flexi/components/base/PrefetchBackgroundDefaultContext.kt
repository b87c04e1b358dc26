/*
 * Function object that always returns the default internal logging context.
 */
package com.valnolio.inthegametv.flexi.components.base

import com.valnolio.inthegametv.error.ITGLogger.ITGContextInternal

internal object PrefetchBackgroundDefaultContext : () -> ITGContextInternal {
    override fun invoke(): ITGContextInternal = ITGContextInternal.DEFAULT
}
