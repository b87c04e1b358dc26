/*
 * Binds a section-title row. It sets the title text, color and font zoom, and paints the
 * background from a gradient pair, a single color or the layout's saved default. It loads a right
 * logo with a bundled fallback and an optional left logo, then wires the row click. Every optional
 * field is reset on each bind, so a recycled holder carries nothing over from its previous item.
 */
package com.galvavio.mobile.ui.lobby.models.viewholders

import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.galvavio.mobile.ui.R
import com.galvavio.mobile.ui.databinding.TeaserSectionVerticalBinding
import com.galvavio.mobile.ui.lobby.models.ui.ClickableLobbyItem
import com.galvavio.mobile.ui.lobby.models.ui.ComponentTitleUi

class ComponentTitleVH(private val binding: TeaserSectionVerticalBinding) :
    RecyclerView.ViewHolder(binding.root) {

    // The layout's own background, put back when an item gives neither a gradient pair nor a color.
    private val defaultBackground = binding.backgroundImageView.background?.constantState

    fun bind(
        item: ComponentTitleUi,
        zoom: Float = 1f,
        onItemClick: (ClickableLobbyItem) -> Unit = {}
    ) {
        binding.title.text = item.title
        // A titleColor that Color.parseColor rejects throws IllegalArgumentException, which
        // runCatching swallows, so the previous text color stays.
        runCatching {
            binding.title.setTextColor(
                if (item.titleColor != null) Color.parseColor(item.titleColor) else Color.WHITE
            )
        }
        binding.title.applyFontZoom(zoom)
        // A malformed color keeps the previous background, and the layout's background is restored
        // when neither a gradient pair nor backgroundColor is given.
        runCatching {
            if (!item.gradientStartColor.isNullOrEmpty() &&
                !item.gradientEndColor.isNullOrEmpty()
            ) {
                val gradient = GradientDrawable(
                    GradientDrawable.Orientation.LEFT_RIGHT,
                    intArrayOf(
                        Color.parseColor(item.gradientEndColor),
                        Color.parseColor(item.gradientStartColor)
                    )
                )
                binding.backgroundImageView.background = gradient
            } else if (item.backgroundColor != null) {
                binding.backgroundImageView.setBackgroundColor(
                    Color.parseColor(item.backgroundColor)
                )
            } else {
                // newDrawable builds a fresh drawable from the saved constant state, so the row
                // does not share a drawable instance; if the layout had no background, the
                // background is set to null.
                binding.backgroundImageView.background = defaultBackground?.newDrawable()
            }
        }
        if (!item.componentRightLogo.isNullOrEmpty()) {
            Glide.with(binding.rightIcon)
                .load(item.componentRightLogo)
                .into(binding.rightIcon)
        } else {
            // Without a right logo URL the bundled drawable is loaded, which also replaces any
            // image Glide put there for a previous item.
            Glide.with(binding.rightIcon)
                .load(R.drawable.section_new_logo_n12)
                .into(binding.rightIcon)
        }
        if (!item.componentLogo.isNullOrEmpty()) {
            binding.componentIcon.visibility = View.VISIBLE
            Glide.with(binding.componentIcon)
                .load(item.componentLogo)
                .into(binding.componentIcon)
        } else {
            // Clearing cancels any pending load for the previous item, so a late result cannot
            // reappear on the hidden icon.
            Glide.with(binding.componentIcon).clear(binding.componentIcon)
            binding.componentIcon.visibility = View.GONE
        }
        // Only items with a clickUrl are clickable; clearing the listener otherwise keeps a
        // recycled row from firing the old item's callback.
        if (item.clickUrl != null) {
            binding.root.setOnClickListener { onItemClick(item) }
        } else {
            binding.root.setOnClickListener(null)
        }
    }
}
