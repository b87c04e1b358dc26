/*
 * Exposes the view's custom URL handling as a suspend function value.
 */
package com.valnolio.inthegametv

internal class FlexiCustomUrlHandler(private val view: ITGOverlayView) : suspend (String) -> Unit {
    override suspend fun invoke(url: String) {
        view.handleCustomUrl(url)
    }
}
