/*
 * Clears the given flexi only when its nextFlexis list is null or empty; otherwise nothing
 * happens.
 */
package com.valnolio.inthegametv.flexi

import com.valnolio.inthegametv.flexi.domain.model.Flexi

internal suspend fun FlexiController.launchNextAvailableFlexiPod(flexi: Flexi) {
    if (flexi.nextFlexis.isNullOrEmpty()) {
        clearFlexi(flexi)
    }
}
