/*
 * Tells the view's listener, on the calling thread, that a FLEXI ad and its content have ended;
 * attempt only feeds the log.
 */
package com.valnolio.inthegametv

import com.valnolio.inthegametv.utils.Logger

internal class FlexiDidEndPresentingAction(
    private val attempt: Int,
    private val view: ITGOverlayView,
    private val event: ITGOverlayView.ITGAdEvent
) {
        operator fun invoke() {
            Logger.v("UIHealthCheck","Execute after $attempt attemps")
            // The ad-finished call always comes before the content-end call, and neither happens
            // when listener is null.
            view.listener?.itgDidFinishPresentingAd(event)
            view.listener?.overlayDidEndPresentingContent(ITGContent.FLEXI)
        }
}
