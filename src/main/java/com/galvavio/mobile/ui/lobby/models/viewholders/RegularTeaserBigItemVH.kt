/*
 * Binds a large regular teaser whose text sits over the image, with colors given as strings on the
 * item that fall back to white or a fixed value when null or unparseable. The item's flachText
 * picks the layout: when it is non-empty, the flach label shows and author, date and divider are
 * hidden; otherwise flach is hidden and author and date show. Both branches set every view's
 * visibility, so a reused holder never keeps the other layout.
 */
package com.galvavio.mobile.ui.lobby.models.viewholders

import android.graphics.Color
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.galvavio.mobile.ui.databinding.TeaserRegularBigOverTextBinding
import com.galvavio.mobile.ui.lobby.models.ui.ClickableLobbyItem
import com.galvavio.mobile.ui.lobby.models.ui.RegularTeaserBigUi

class RegularTeaserBigItemVH(private val binding: TeaserRegularBigOverTextBinding) :
    RecyclerView.ViewHolder(binding.root) {

    /**
     * A null color uses defaultColor. A string Color.parseColor rejects throws, and getOrElse then
     * applies defaultColor; for example, "#12" for the title falls back to white.
     */
    private fun TextView.setTextColorOrDefault(color: String?, defaultColor: Int) {
        runCatching {
            color?.let { setTextColor(Color.parseColor(it)) } ?: setTextColor(defaultColor)
        }.getOrElse { setTextColor(defaultColor) }
    }

    fun bind(
        item: RegularTeaserBigUi,
        zoom: Float = 1.0f,
        onItemClick: (ClickableLobbyItem) -> Unit = {},
    ) {
        binding.title.text = item.title
        binding.title.setTextColorOrDefault(item.colors.titleColor, Color.WHITE)
        binding.title.applyFontZoom(zoom)

        Glide.with(binding.image)
            .load(item.imageUrl)
            .into(binding.image)

        // ── Flash mode: show flach text with its colors, hide author/date ──
        if (!item.flachText.isNullOrEmpty()) {
            binding.flach.text = item.flachText
            binding.flach.setTextColorOrDefault(item.colors.flachTextColor, Color.parseColor("#343434"))
            // A background string that fails to parse is ignored, and the flach view keeps
            // whatever background it already had.
            kotlin.runCatching {
                item.colors.flachBackgroundColor?.let {
                    binding.flach.setBackgroundColor(Color.parseColor(it))
                }
            }
            binding.flach.applyFontZoom(zoom)
            binding.flach.visibility = View.VISIBLE
            binding.author.visibility = View.GONE
            binding.textDevider.visibility = View.GONE
            binding.date.visibility = View.GONE
        } else {
            // ── Regular mode: show author + date, hide flach ───────────────
            binding.flach.visibility = View.GONE
            binding.author.visibility = View.VISIBLE
            binding.date.visibility = View.VISIBLE
            binding.author.text = item.author
            binding.author.setTextColorOrDefault(item.colors.authorColor, Color.WHITE)
            binding.author.applyFontZoom(zoom)
            binding.date.text = item.date
            binding.date.setTextColorOrDefault(item.colors.dateColor, Color.WHITE)
            binding.date.applyFontZoom(zoom)
            // The divider separates author from date, so it is hidden if either is null or empty;
            // for example, author "X" with no date shows no divider.
            binding.textDevider.visibility =
                if (item.author.isNullOrEmpty() || item.date.isNullOrEmpty()) View.GONE else View.VISIBLE
        }

        binding.root.setOnClickListener { onItemClick(item) }
    }
}
