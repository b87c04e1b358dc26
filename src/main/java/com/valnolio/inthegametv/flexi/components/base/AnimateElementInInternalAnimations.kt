/*
 * Suspending shortcut that hands the component itself to its own animateElementInInternalAsync
 * call.
 */
package com.valnolio.inthegametv.flexi.components.base

suspend inline fun <T : com.valnolio.inthegametv.flexi.models.base.ComponentData> FlexiBaseComponent<T>.animateElementInInternalAnimations() {
    // animates the component itself
    this.animateElementInInternalAsync(this)
}
