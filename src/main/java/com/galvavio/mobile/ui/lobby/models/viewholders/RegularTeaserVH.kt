/*
 * Binds one regular teaser row, setting a larger top margin for the first row, the four text
 * fields, hex colors with resource fallbacks and an optional badge ("flach"). Font zoom is applied
 * to every text view through applyFontZoom, and Glide loads the image. A row click hands the item
 * to the supplied callback. Each bind overwrites most of the view state, because the holder is
 * recycled between items.
 */
package com.galvavio.mobile.ui.lobby.models.viewholders

import android.graphics.Color
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.annotation.ColorInt
import androidx.core.content.ContextCompat
import androidx.core.view.isVisible
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.galvavio.mobile.ui.R
import com.galvavio.mobile.ui.databinding.ItemRegularTeaserBinding
import com.galvavio.mobile.ui.lobby.models.ui.ClickableLobbyItem
import com.galvavio.mobile.ui.lobby.models.ui.RegularTeaserUi

class RegularTeaserVH(
    private val binding: ItemRegularTeaserBinding
) : RecyclerView.ViewHolder(binding.root) {

    /**
     * A null hex returns the default early from inside runCatching. An unparseable string such as
     * "#12" makes Color.parseColor throw, and getOrDefault then uses the default.
     */
    private fun TextView.setTextColorOrDefault(
        hex: String?,
        @ColorInt default: Int
    ) {
        setTextColor(
            runCatching {
                Color.parseColor(hex ?: return@runCatching default)
            }.getOrDefault(default)
        )
    }

    fun bind(
        item: RegularTeaserUi,
        zoom: Float = 1.0f,
        onItemClick: (ClickableLobbyItem) -> Unit = {}
    ) {
        // --- Top margin ---
        val topMarginRes = if (item.isFirst)
            R.dimen.regular_teaser_first_top_margin
        else
            R.dimen.regular_teaser_top_margin

        // getDimensionPixelSize rounds the dimension to whole pixels; the as? cast skips the
        // margin when the root's layout params are not MarginLayoutParams.
        val topMarginPx = binding.root.resources.getDimensionPixelSize(topMarginRes)
        (binding.root.layoutParams as? ViewGroup.MarginLayoutParams)?.topMargin = topMarginPx

        // --- Text ---
        binding.title.text = item.title
        binding.subtitle.text = item.subtitle
        binding.author.text = item.author
        binding.date.text = item.date

        // --- Colors ---
        binding.title.setTextColorOrDefault(item.colors.titleColor, ContextCompat.getColor(itemView.context, R.color.black))
        binding.subtitle.setTextColorOrDefault(item.colors.subtitleColor, ContextCompat.getColor(itemView.context, R.color.black))
        binding.author.setTextColorOrDefault(item.colors.authorColor, ContextCompat.getColor(itemView.context, R.color.gray_70))
        binding.date.setTextColorOrDefault(item.colors.dateColor, ContextCompat.getColor(itemView.context, R.color.gray_70))


        // flach
        if(!item.flachText.isNullOrEmpty()) {
            binding.flach.text = item.flachText
            binding.flach.setTextColorOrDefault(item.colors.flachTextColor, Color.WHITE)

            // A missing or unparseable background color leaves whatever background the badge view
            // already had.
            item.colors.flachBackgroundColor?.let {
                runCatching {
                    binding.flach.setBackgroundColor(
                        Color.parseColor(
                            it
                        )
                    )
                }
            }
            binding.flach.applyFontZoom(zoom)
            binding.flach.visibility = View.VISIBLE
        } else {
            // GONE removes the badge from the layout, so it takes no space in rows without badge
            // text.
            binding.flach.visibility = View.GONE
        }

        // --- Font zoom ---
        binding.title.applyFontZoom(zoom)
        binding.subtitle.applyFontZoom(zoom)
        binding.author.applyFontZoom(zoom)
        binding.date.applyFontZoom(zoom)

        // --- Video indicator ---
        binding.videoIndicator.isVisible = item.hasVideo

        // --- Image ---
        Glide.with(binding.image)
            .load(item.imageUrl)
            .into(binding.image)

        // --- Click ---
        binding.root.setOnClickListener {
            // The lambda captures this bind's item, and each rebind replaces the listener.
            onItemClick(item)
        }
    }
}
