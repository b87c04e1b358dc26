/*
 * Re-fetches channel info through authenticate, passing null extraDataSlugs as empty.
 */
package com.valnolio.inthegametv

internal suspend fun ITGOverlayView.refreshChannelInfo() {
    authenticate { getChannelInfo(true, extraDataSlugs.orEmpty(), vars) }
}
