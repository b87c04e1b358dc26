/*
 * Exposes activity injection as a function value and tags each id with "flexi".
 */
package com.valnolio.inthegametv

internal class FlexiInjectHandler(private val view: ITGOverlayView) : (String) -> Unit {
    override fun invoke(id: String) {
        view.injectActivityInternal(id, "flexi")
    }
}
