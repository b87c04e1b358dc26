package com.galvavio.mobile.ui.lobby.models.viewholders

import android.util.Log
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.galvavio.mobile.ui.databinding.ItemBannerAdBinding
import com.galvavio.mobile.ui.lobby.models.ads.BannerAdManager
import com.galvavio.mobile.ui.lobby.models.ui.BannerAdUi
import com.google.android.libraries.ads.mobile.sdk.banner.AdView

/**
 * Lobby banner ad view holder.
 * The ad view is fetched asynchronously from BannerAdManager and rendered into the VH binding.
 */

class BannerAdVH(
    private val binding: ItemBannerAdBinding
) : RecyclerView.ViewHolder(binding.root) {

    companion object {
        private const val TAG = "BannerAdVH"
    }

    private var boundItem: BannerAdUi? = null
    private var manager: BannerAdManager? = null

    // One VH Per unit: bind with item + shared manager
    fun bind(item: BannerAdUi, manager: BannerAdManager) {
        boundItem = item
        this.manager = manager

        // hideSlot leaves both heights at 0, so a reused holder must restore WRAP_CONTENT here or
        // the slot stays collapsed.
        binding.root.layoutParams = binding.root.layoutParams.apply {
            height = ViewGroup.LayoutParams.WRAP_CONTENT
        }
        binding.adContainer.layoutParams = binding.adContainer.layoutParams.apply {
            height = ViewGroup.LayoutParams.WRAP_CONTENT
        }
        binding.adContainer.setLayerType(View.LAYER_TYPE_HARDWARE, null)
        // Keep the slot invisible until the ad has been resolved
        binding.root.visibility = View.INVISIBLE
        // A null from the manager collapses the slot through render.
        manager.attach(this, item.id) { adView -> render(adView) }
    }

    fun onAttach() {
        // Re-subscribe to the manager for the bound unit
        val item = boundItem ?: return
        val m = manager ?: return
        m.attach(this, item.id) { adView -> render(adView) }
    }

    fun onDetach() {
        // Just unsubscribe from the manager
        manager?.detach(this)
    }

    fun recycle() {
        // Full unbind - drop subscription
        manager?.detach(this)
        // With both cleared, onAttach returns early until the next bind.
        boundItem = null
        manager = null
        // Clear the rendered ad
        hideSlot()
    }

    // Render
    fun render(adView: AdView?) {
        if (adView == null) {
            hideSlot()
            return
        }

        // Re-attaching the same view - nothing to swap
        if (binding.adContainer.getChildAt(0) === adView) {
            binding.root.visibility = View.VISIBLE
            return
        }

        // Measured height of the SDK view, taken before the view gets re-parented
        val knownHeight: Int? = adView.measuredHeight.takeIf { it > 0 }

        // Debug log: measured height, layout height and whether the ad view has a parent
        Log.d(TAG,
            "render: measuredH=${adView.measuredHeight} layoutH=${adView.layoutParams?.height} knownHeight=$knownHeight hasParent=${adView.parent != null}"
        )

        // detach from any previous parent before re-parenting into our slot
        (adView.parent as? ViewGroup)?.removeView(adView)
        // The slot holds a single child at index 0, which the identity check above relies on.
        binding.adContainer.removeAllViews()

        // Pin the slot to the ad's measured pixel height and insert it
        if (knownHeight != null) {
            // measuredHeight is 0 before the view is first measured, so knownHeight is then null
            // and the container is set back to WRAP_CONTENT.
            binding.adContainer.layoutParams = binding.adContainer.layoutParams.apply {
                height = knownHeight
            }
        } else {
            binding.adContainer.layoutParams = binding.adContainer.layoutParams.apply {
                height = ViewGroup.LayoutParams.WRAP_CONTENT
            }
        }
        binding.root.layoutParams = binding.root.layoutParams.apply {
            height = ViewGroup.LayoutParams.WRAP_CONTENT
        }
        // addView throws if adView still had a parent, which is why it is removed from any
        // previous parent above.
        binding.adContainer.addView(adView, )
        binding.root.visibility = View.VISIBLE
    }

    private fun hideSlot() {
        binding.adContainer.removeAllViews()
        binding.adContainer.layoutParams = binding.adContainer.layoutParams.apply { height = 0 }
        binding.root.layoutParams = binding.root.layoutParams.apply {height = 0 }
        binding.root.visibility = View.GONE
    }
}
