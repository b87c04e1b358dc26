/*
 * Predicate that keeps a component unless its model exists and is hidden.
 */
package com.valnolio.inthegametv.flexi.components.base

object ButtonAnimVisibilityFilter: Function1<FlexiBaseComponent<*>, Boolean> {
    override fun invoke(component: FlexiBaseComponent<*>): Boolean {
        return !(component.model?.isHidden == true)
    }
}
