/*
 * Binds a lobby news hero card in a RecyclerView: an image and an embedded video player sharing
 * one aspect-ratio box, styled text, at most one badge and up to two linked items. bind fills
 * every view from MainItemNewsUi and resets the image, loader and mute icon, because a recycled
 * holder would otherwise keep the last item's state. Outside code then calls showImage, hideImage,
 * showLoader, hideLoader and updateMuteIcon to switch between the still image and the player. The
 * player is created once per holder and muted or unmuted through the mute button. Color strings
 * from the item are parsed inside runCatching, so a bad value never throws out of a bind.
 */
package com.galvavio.mobile.ui.lobby.models.viewholders

import android.graphics.drawable.Animatable
import android.graphics.drawable.GradientDrawable
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import androidx.constraintlayout.widget.ConstraintSet
import androidx.core.content.ContextCompat
import androidx.core.graphics.toColorInt
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.galvavio.mobile.ui.R
import com.galvavio.mobile.ui.databinding.ItemMainItemNewsBinding
import com.galvavio.mobile.ui.lobby.models.ui.ClickableLobbyItem
import com.galvavio.mobile.ui.lobby.models.ui.LinkedItemUi
import com.galvavio.mobile.ui.lobby.models.ui.MainItemNewsUi
import com.jalnovan.kscore.ksplayer.view.KsPlayerView

class MainItemNewsVH(val binding: ItemMainItemNewsBinding) :
    RecyclerView.ViewHolder(binding.root) {

    companion object {
        /**
         * Fallbacks for toColorOrDefault when an item color is null or fails to parse: the title
         * and subtitle use DARK_TEXT, and the author and date use SECONDARY_TEXT.
         */
        private val DARK_TEXT = "#181A1B".toColorInt()
        private val SECONDARY_TEXT = "#464849".toColorInt()
    }

    /**
     * Built once when the holder is constructed, not on each bind, so the same player instance
     * stays with this holder through every rebind. MATCH_PARENT makes it fill
     * ksPlayerViewContainer.
     */
    val ksPlayerView: KsPlayerView = KsPlayerView(binding.root.context).apply {
        // An id of its own: kscore's PiP host takes the player with the id ksPlayerView.
        id = View.generateViewId()
        switchToTextureView()
        binding.ksPlayerViewContainer.addView(
            this,
            FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
            )
        )
    }
    val image: ImageView = binding.image

    /**
     * zoom goes to applyFontZoom on each of the four text views. A null callback makes its click
     * do nothing.
     */
    fun bind(
        item: MainItemNewsUi,
        zoom: Float = 1.0f,
        onItemClick: ((ClickableLobbyItem) -> Unit)? = null,
        onLinkedItemClick: ((LinkedItemUi) -> Unit)? = null,
        onFullScreenVideoClick: (() -> Unit)? = null
    ) {

        // Items that play in the teaser get a wider box, 390:220, while all others get 390:295.
        // The container and the image take the same ratio so they cover the same area.
        val ratio = if (item.playInTeaser) "390:220" else "390:295"
        // The set is cloned from the live layout so only the two ratios change. Nothing takes
        // effect until applyTo runs.
        ConstraintSet().apply {
            clone(binding.frameLayout)
            setDimensionRatio(R.id.ksPlayerViewContainer, ratio)
            setDimensionRatio(R.id.image, ratio)
            applyTo(binding.frameLayout)
        }

        // Stops any fade still running from an earlier showImage or hideImage, then forces full
        // opacity. Without this, a recycled holder could show a half-faded or invisible image.
        binding.image.animate().cancel()
        binding.image.alpha = 1f
        binding.image.visibility = View.VISIBLE
        binding.heroLoader.visibility = View.GONE

        Glide.with(binding.image)
            .load(item.imageUrl)
            .centerCrop()
            .into(binding.image)

        binding.videoIndicator.visibility = if (item.hasVideo) View.VISIBLE else View.GONE

        binding.title.text = item.title
        binding.title.setTextColor(item.colors.titleColor.toColorOrDefault(DARK_TEXT))
        binding.title.applyFontZoom(zoom)

        // A null subtitle, author or date becomes empty text, so the previous item's string is
        // cleared.
        binding.subtitle.text = item.subtitle ?: ""
        binding.subtitle.setTextColor(item.colors.subtitleColor.toColorOrDefault(DARK_TEXT))
        binding.subtitle.applyFontZoom(zoom)

        binding.author.text = item.author ?: ""
        binding.author.setTextColor(item.colors.authorColor.toColorOrDefault(SECONDARY_TEXT))
        binding.author.applyFontZoom(zoom)

        // The separator shows only when the author is non-empty. For example, an author of ""
        // hides it just as null does.
        val hasAuthor = !item.author.isNullOrEmpty()
        binding.separator.visibility = if (!hasAuthor) View.GONE else View.VISIBLE

        binding.date.text = item.date ?: ""
        binding.date.setTextColor(item.colors.dateColor.toColorOrDefault(SECONDARY_TEXT))
        binding.date.applyFontZoom(zoom)

        binding.root.setOnClickListener { item.let { onItemClick?.invoke(it) } }

        // The icon is reset to the muted image on every bind rather than read from the player.
        // updateMuteIcon later matches it to the player's actual state.
        binding.muteBtn.setImageResource(R.drawable.ic_no_sound)
        binding.muteBtn.setOnClickListener { toggleMute() }

        binding.fullScreenBtn.setOnClickListener { onFullScreenVideoClick?.invoke() }

        bindBadge(item)
        bindLinkedItems(item, onLinkedItemClick)
        bindGradient(item)
    }

    /**
     * Builds a left-to-right gradient. If either color string is null or empty, or fails to parse
     * inside runCatching, the result is null and the drawable resource is used instead.
     */
    private fun bindGradient(item: MainItemNewsUi) {
        val gradient = runCatching {
            val startColor = item.gradientStartColor
            val endColor = item.gradientEndColor
            if (!startColor.isNullOrEmpty() && !endColor.isNullOrEmpty()) {
                // The color array puts endColor first, so the left edge gets the end color and the
                // right edge gets the start color.
                GradientDrawable(
                    GradientDrawable.Orientation.LEFT_RIGHT,
                    intArrayOf(endColor.toColorInt(), startColor.toColorInt())
                )
            } else null
        }.getOrNull()

        binding.frameLayout.background =
            gradient ?: ContextCompat.getDrawable(binding.root.context, R.drawable.n12_bg_gradient_blue_reverse)
    }

    /**
     * At most one badge kind is shown, in this order of priority: live, then flach text, then
     * stamp text, else none. Each branch sets the other badge views too, because the views are
     * reused.
     */
    private fun bindBadge(item: MainItemNewsUi) {
        when {
            item.isLive -> {
                binding.liveTag.visibility = View.VISIBLE
                binding.flach.visibility = View.GONE
                binding.stampText.visibility = View.GONE
                binding.stampIcon.visibility = View.GONE
            }
            !item.flachText.isNullOrEmpty() -> {
                binding.liveTag.visibility = View.GONE
                binding.flach.visibility = View.VISIBLE
                binding.flach.text = item.flachText
                // A null color, or one that fails to parse, skips setTextColor or
                // setBackgroundColor, so the view keeps whatever color it already had.
                item.colors.flachTextColor?.let { runCatching { binding.flach.setTextColor(it.toColorInt()) } }
                item.colors.flachBackgroundColor?.let { runCatching { binding.flach.setBackgroundColor(it.toColorInt()) } }
                binding.stampText.visibility = View.GONE
                binding.stampIcon.visibility = View.GONE
            }
            !item.stampText.isNullOrEmpty() -> {
                binding.liveTag.visibility = View.GONE
                binding.flach.visibility = View.GONE
                binding.stampText.visibility = View.VISIBLE
                binding.stampText.text = item.stampText
                item.colors.stampTextColor?.let { runCatching { binding.stampText.setTextColor(it.toColorInt()) } }
                item.colors.stampBackgroundColor?.let { runCatching { binding.stampText.setBackgroundColor(it.toColorInt()) } }

                // The icon is shown only for a non-null stampIconUrl. Otherwise the Glide request
                // on the view is cleared and the view is hidden.
                item.stampIconUrl?.let {
                    binding.stampIcon.visibility = View.VISIBLE
                    Glide.with(binding.stampIcon)
                        .load(item.stampIconUrl)
                        .into(binding.stampIcon)
                } ?: run {
                    binding.stampIcon.visibility = View.GONE
                    Glide.with(binding.stampIcon).clear(binding.stampIcon)
                }

            }
            else -> {
                binding.liveTag.visibility = View.GONE
                binding.flach.visibility = View.GONE
                binding.stampText.visibility = View.GONE
                binding.stampIcon.visibility = View.GONE
            }
        }
    }

    /**
     * Fills two fixed slots by index, so items past the second are never shown and a slot with no
     * item is hidden. For example, one linked item shows linkedItem1 and hides linkedItem2.
     */
    private fun bindLinkedItems(
        item: MainItemNewsUi,
        onLinkedItemClick: ((LinkedItemUi) -> Unit)?
    ) {
        if (item.linkedItems.isEmpty()) {
            binding.linkedItemsContainer.visibility = View.GONE
            return
        }
        binding.linkedItemsContainer.visibility = View.VISIBLE

        listOf(binding.linkedItem1, binding.linkedItem2).forEachIndexed { index, vb ->
            val linkedItem = item.linkedItems.getOrNull(index)
            if (linkedItem != null) {
                vb.root.visibility = View.VISIBLE
                Glide.with(vb.thumbnail)
                    .load(linkedItem.imageUrl)
                    .into(vb.thumbnail)
                vb.title.text = linkedItem.title
                linkedItem.titleColor?.let { runCatching { vb.title.setTextColor(it.toColorInt()) } }
                vb.root.setOnClickListener { onLinkedItemClick?.invoke(linkedItem) }
            } else {
                vb.root.visibility = View.GONE
            }
        }
    }


    /**
     * A 300 ms fade; the view is made visible before the fade starts.
     */
    fun showImage() {
        binding.image.visibility = View.VISIBLE
        binding.image.animate()
            .alpha(1f)
            .setDuration(300)
            .withEndAction { binding.image.visibility = View.VISIBLE }
            .start()
    }

    /**
     * Fades to transparent over 300 ms and only then sets INVISIBLE, which keeps the view's space
     * in the layout.
     */
    fun hideImage() {
        binding.image.animate()
            .alpha(0f)
            .setDuration(300)
            .withEndAction { binding.image.visibility = View.INVISIBLE }
            .start()
    }

    /**
     * The indeterminate drawable is started explicitly only when it is Animatable. hideLoader just
     * hides the view.
     */
    fun showLoader() {
        binding.heroLoader.visibility = View.VISIBLE
        (binding.heroLoader.indeterminateDrawable as? Animatable)?.start()
    }

    fun hideLoader() {
        binding.heroLoader.visibility = View.GONE
    }

    /**
     * Reads the mute state from the player, so it must run after any mute change, as toggleMute
     * does.
     */
    fun updateMuteIcon() {
        binding.muteBtn.setImageResource(
            if (ksPlayerView.isMute) R.drawable.ic_no_sound else R.drawable.ic_sound
        )
    }

    private fun toggleMute() {
        if (ksPlayerView.isMute) {
            ksPlayerView.unMute(true)
        } else {
            ksPlayerView.mute(true)
        }
        updateMuteIcon()
    }

    /**
     * A null string maps to the default directly. A string that toColorInt rejects throws, and
     * runCatching turns that into the default, so "#181A1B" parses while "not-a-color" gives the
     * default.
     */
    private fun String?.toColorOrDefault(default: Int): Int = runCatching {
        if (this != null) toColorInt() else default
    }.getOrDefault(default)
}
