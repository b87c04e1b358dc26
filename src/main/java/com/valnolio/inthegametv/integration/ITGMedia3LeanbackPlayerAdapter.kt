package com.valnolio.inthegametv.integration

import android.view.View
import android.view.ViewGroup
import androidx.media3.common.util.UnstableApi
import com.valnolio.inthegametv.integration.ITGBasePlayerAdapter.ITGBasePlayerAdapterDelegate
import java.lang.ref.WeakReference

/**
 * Adapter for a host that draws the video into its own container (a leanback player without a
 * PlayerView). The fit mode stays the base one, so the overlay corrects the video rect itself.
 */
@UnstableApi
class ITGMedia3LeanbackPlayerAdapter(
    private val container: ViewGroup,
    delegate: WeakReference<ITGBasePlayerAdapterDelegate> = WeakReference(null)
) : ITGBaseMedia3PlayerAdapter(delegate) {

    override fun getVideoView(): View = container

    /** The host's controls are not part of the container, so they are never reported visible. */
    override fun isControllerFullyVisible(): Boolean = false
}
