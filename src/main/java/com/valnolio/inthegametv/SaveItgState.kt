/*
 * Stores the view's saved state as a nested bundle under the itgState key.
 */
package com.valnolio.inthegametv

import android.os.Bundle

internal suspend fun ITGOverlayView.saveItgState(outState: Bundle) {
    outState.putBundle("itgState", saveState())
}
