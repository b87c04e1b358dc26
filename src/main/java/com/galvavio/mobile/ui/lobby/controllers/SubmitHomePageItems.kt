/*
 * Submits the home page list to the fragment's adapter, then swaps the placeholder for the list
 * and sets the mini player state. It can first suspend until the banner manager reports the first
 * banner ready, so the list appears together with its banner. After the diff is applied, it stops
 * the placeholder animations and marks ads done when no banner item is present. It then picks a
 * mini player status and restarts the hero player after a refresh when needed.
 */
package com.galvavio.mobile.ui.lobby.controllers

import android.util.Log
import android.view.View
import com.galvavio.mobile.ui.lobby.models.miniplayer.MiniStatus
import com.galvavio.mobile.ui.lobby.models.ui.AudioTeaserUi
import com.galvavio.mobile.ui.lobby.models.ui.BannerAdUi
import com.galvavio.mobile.ui.lobby.models.ui.HomePageUiState
import com.galvavio.mobile.ui.lobby.models.ui.LobbyUiItem
import com.galvavio.mobile.ui.lobby.models.ui.MainItemNewsUi
import com.galvavio.mobile.ui.splash.MyApplication
import com.jalnovan.kscore.helpers.DeepLinkManager

// Submit list + restore UI state
suspend fun submitHomePageItems(
    fragment: HomePageFragment,
    shouldWaitForFirstBanner: Boolean,
    items: List<LobbyUiItem>,
    state: HomePageUiState,
    ui: MainItemNewsUi?
) {
    if (shouldWaitForFirstBanner) {
        Log.d("HomePageFragment", "awaitFirstBannerReady: waiting")
        fragment.mainViewModel.bannerAdManager.awaitFirstBannerReady()
        Log.d("HomePageFragment", "awaitFirstBannerReady: done")
    }
    fragment.hpAdapter.submitList(items) {
        // This callback runs only after the list has been applied. If the view binding is gone by
        // then, no view below is touched.
        if (fragment._binding == null) return@submitList
        fragment.binding.hpPlaceholder.root.visibility = View.GONE
        fragment.binding.hpPlaceholder.rootView.clearAnimation()

        val count = fragment.binding.hpPlaceholder.rootView.childCount
        for (i in 0 until count) {
            fragment.binding.hpPlaceholder.rootView.getChildAt(i).clearAnimation()
        }
        fragment.binding.recyclerView.visibility = View.VISIBLE

        val hasDfpBanner = items.filterIsInstance<BannerAdUi>().any()
        if (!hasDfpBanner) {
            fragment.coreViewModel.updateStateAdsDone(true)
        }

        // The checks run in order. A push id with a non-empty URL resets the status to UNKNOWN.
        // Otherwise, audio teasers block playback until the next session, and a playing teaser or
        // the app's hide flag blocks playback and sets the sound state. Only a STOP_AND_RESUME or
        // UNKNOWN status with no interstitial active moves to READY_TO_START.
        if (DeepLinkManager.pushId != 0 && !DeepLinkManager.isUrlEmpty()) {
            fragment.mainViewModel.updateMiniPlayerState(MiniStatus.UNKNOWN)
        } else {
            val hasAudio = (state as HomePageUiState.Success).items.filterIsInstance<AudioTeaserUi>().isNotEmpty()

            if (hasAudio) {
                fragment.mainViewModel.updateMiniPlayerState(MiniStatus.BLOCKED_UNTIL_NEXT_SESSION)
            } else if ((ui?.playInTeaser == true) || (fragment.mainActivity?.application as MyApplication).hideMiniPlayer) {
                fragment.mainViewModel.updateMiniPlayerSoundState(true)
                fragment.mainViewModel.updateMiniPlayerState(MiniStatus.BLOCKED_FROM_PLAYING)
            } else {
                fragment.ksPlayerView = null
                val st = fragment.mainViewModel.miniPlayerState.value
                if ((st?.status == MiniStatus.STOP_AND_RESUME || st?.status == MiniStatus.UNKNOWN) && !fragment.isInterstitialActive) {
                    fragment.mainViewModel.updateMiniPlayerState(MiniStatus.READY_TO_START)
                }
            }
        }

        // The flag is cleared before the restart, so the hero restarts only once per refresh.
        if (fragment.restartHeroAfterRefresh && ui?.playInTeaser == true) {
            fragment.restartHeroAfterRefresh = false
            fragment.findAttachedMainItemHolder()?.ksPlayerView?.isLoaderEnabled = false
            fragment.playAttachedHero()
        }
    }
}
