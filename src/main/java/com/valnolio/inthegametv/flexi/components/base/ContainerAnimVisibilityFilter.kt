/*
 * Passes components whose model is null or not flagged isHidden.
 */
package com.valnolio.inthegametv.flexi.components.base

object ContainerAnimVisibilityFilter: Function1<FlexiBaseComponent<*>, Boolean> {
    override fun invoke(component: FlexiBaseComponent<*>): Boolean {
        return !(component.model?.isHidden == true)
    }
}
