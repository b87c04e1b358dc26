/*
 * Matches any value that is a FlexiBaseComponent, whatever its type argument; null never matches.
 */
package com.valnolio.inthegametv.flexi

import com.valnolio.inthegametv.flexi.components.base.FlexiBaseComponent

internal object FlexiComponentPredicate : (Any?) -> Boolean {
    override fun invoke(it: Any?): Boolean {
        return it is FlexiBaseComponent<*>
    }
}
