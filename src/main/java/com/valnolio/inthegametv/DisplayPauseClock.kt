/*
 * Has the clock controller show an item's clock synchronously with the pause label.
 */
package com.valnolio.inthegametv

import com.valnolio.inthegametv.domain.model.ActualScheduleItem

internal suspend fun ITGOverlayView.displayPauseClock(item: ActualScheduleItem) {
    clockController.displayClockSynchronously(item, "pause")
}
