/*
 * Runs the component's internal out-animation, suspending until that call returns.
 */
package com.valnolio.inthegametv.flexi.components.base

internal suspend fun animateComponentOut(component: FlexiBaseComponent<*>) {
    with(component) { component.animateElementOutInternal() }
}
