/*
 * Shows an embed teaser by borrowing a WebView from EmbedWebViewCache under cacheOwner, hooking
 * its bridge and client callbacks, and placing it in the row's container; recycle returns it to
 * the cache.
 */
package com.galvavio.mobile.ui.lobby.models.viewholders

import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.galvavio.mobile.ui.databinding.TeaserEmbedBinding
import com.galvavio.mobile.ui.lobby.models.ui.EmbedTeaserUi

/**
 * Hosts a cached, recycled [android.webkit.WebView] for an embed teaser row.
 */
internal class EmbedTeaserVH(
    private val binding: TeaserEmbedBinding,
    private val cacheOwner: Any,
    private val onLinkClick: ((EmbedTeaserUi, String) -> Unit)? = null
) : RecyclerView.ViewHolder(binding.root) {

    private var boundItem: EmbedTeaserUi? = null
    private var activeEmbed: CachedEmbed? = null

    @Volatile
    private var dropdownActive = false

    fun bind(item: EmbedTeaserUi) {
        // Set before the early return so a same-URL rebind still reports link clicks with the
        // newest item; recycle clears it, hence the second assignment.
        boundItem = item
        if (activeEmbed?.url == item.itemUrl) {
            return // Re-binding the same row: keep the existing WebView.
        }
        recycle()
        boundItem = item
        val embed = EmbedWebViewCache.checkout(binding.root.context, item.itemUrl, cacheOwner)
        activeEmbed = embed
        dropdownActive = false

        embed.bridge.onActiveChanged = { active -> dropdownActive = active }
        embed.client.onMainFrameError = { embed.webView.visibility = View.GONE }
        embed.client.onUserLinkClick = { url -> boundItem?.let { onLinkClick?.invoke(it, url) } }

        embed.webView.visibility = View.VISIBLE
        // While the page reports a dropdown touch, the parent is told not to intercept, so
        // scrolling the dropdown does not scroll the list; returning false lets the WebView still
        // handle the event.
        embed.webView.setOnTouchListener { view, _ ->
            view.parent?.requestDisallowInterceptTouchEvent(dropdownActive)
            false
        }
        (embed.webView.parent as? ViewGroup)?.removeView(embed.webView)
        // A View can have only one parent, so the WebView is removed from any earlier container
        // before it is added here.
        binding.webViewContainer.addView(
            embed.webView,
            ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
            )
        )
    }

    fun recycle() {
        val embed = activeEmbed ?: return
        activeEmbed = null
        boundItem = null
        dropdownActive = false
        EmbedWebViewCache.checkin(embed, cacheOwner)
    }
}
