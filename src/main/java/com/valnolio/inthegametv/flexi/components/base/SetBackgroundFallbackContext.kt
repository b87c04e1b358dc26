/*
 * Function object that supplies the default internal logging context whenever invoked.
 */
package com.valnolio.inthegametv.flexi.components.base

import com.valnolio.inthegametv.error.ITGLogger.ITGContextInternal

internal object SetBackgroundFallbackContext : () -> ITGContextInternal {
    override fun invoke(): ITGContextInternal = ITGContextInternal.DEFAULT
}
