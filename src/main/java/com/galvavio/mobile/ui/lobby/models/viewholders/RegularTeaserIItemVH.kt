/*
 * Binds a regular small teaser into the shared small-teaser layout: title, optional subtitle,
 * optional flach label, a combined author and date line, an optional image, a divider and a click
 * callback. Each optional part shows only when its text or URL is non-empty and is hidden
 * otherwise. Caption and the paid label are always hidden, so a reused holder keeps nothing from
 * an earlier item. Colors come from the item as strings and fall back to fixed values when null or
 * unparseable.
 */
package com.galvavio.mobile.ui.lobby.models.viewholders

import android.graphics.Color
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.galvavio.mobile.ui.R
import com.galvavio.mobile.ui.databinding.TeaserRegularSmallBinding
import com.galvavio.mobile.ui.lobby.models.ui.ClickableLobbyItem
import com.galvavio.mobile.ui.lobby.models.ui.RegularTeaserIUi

class RegularTeaserIItemVH(private val binding: TeaserRegularSmallBinding) :
    RecyclerView.ViewHolder(binding.root) {

    private fun TextView.setTextColorOrDefault(color: String?, defaultColor: Int) {
        runCatching {
            color?.let { setTextColor(Color.parseColor(it)) } ?: setTextColor(defaultColor)
        }.getOrElse { setTextColor(defaultColor) }
    }

    fun bind(
        item: RegularTeaserIUi,
        zoom: Float = 1.0f,
        onItemClick: (ClickableLobbyItem) -> Unit = {},
    ) {
        binding.title.text = item.title
        binding.title.setTextColorOrDefault(item.colors.titleColor, Color.parseColor("#0C0C0C"))
        binding.title.applyFontZoom(zoom)

        // Subtitle
        if (!item.subtitle.isNullOrEmpty()) {
            binding.subtitle.text = item.subtitle
            binding.subtitle.setTextColorOrDefault(item.colors.subtitleColor, Color.parseColor("#0C0C0C"))
            binding.subtitle.applyFontZoom(zoom)
            binding.subtitle.visibility = View.VISIBLE
        } else {
            binding.subtitle.visibility = View.GONE
        }

        // Hide caption
        binding.caption.visibility = View.GONE

        // Flash text
        if (!item.flachText.isNullOrEmpty()) {
            binding.flach.text = item.flachText
            binding.flach.setTextColorOrDefault(item.colors.flachTextColor, Color.parseColor("#343434"))
            // Background parse errors are swallowed, leaving the view's existing background in
            // place.
            kotlin.runCatching {
                item.colors.flachBackgroundColor?.let {
                    binding.flach.setBackgroundColor(Color.parseColor(it))
                }
            }
            binding.flach.applyFontZoom(zoom)
            binding.flach.visibility = View.VISIBLE
        } else {
            binding.flach.visibility = View.GONE
        }

        // Author and date line: author | date
        val authorText = item.author ?: ""
        val dateText = item.date ?: ""
        if (authorText.isNotEmpty() || dateText.isNotEmpty()) {
            // The separator appears only when both parts exist; with author "A" and no date, the
            // line holds only the marks and "A".
            val separator = if (authorText.isNotEmpty() && dateText.isNotEmpty()) " | " else ""
            // Each part is preceded by a Unicode right-to-left mark, and the view's text direction
            // is forced to RTL, so the combined line is laid out right to left.
            binding.authorAndDate.text = "\u200F" + authorText + "\u200F" + separator + "\u200F" + dateText
            binding.authorAndDate.textDirection = View.TEXT_DIRECTION_RTL

            // One color serves the whole line: authorColor if set, else dateColor, else the fixed
            // default passed below.
            val color = item.colors.authorColor ?: item.colors.dateColor
            binding.authorAndDate.setTextColorOrDefault(color, Color.parseColor("#6C6E70"))
            binding.authorAndDate.applyFontZoom(zoom)
            binding.authorAndDate.visibility = View.VISIBLE
        } else {
            binding.authorAndDate.visibility = View.GONE
        }

        // Image
        if (!item.imageUrl.isNullOrEmpty()) {
            binding.image.visibility = View.VISIBLE
            Glide.with(binding.image)
                .load(item.imageUrl)
                .placeholder(R.drawable.placeholder_ir)
                .error(R.drawable.placeholder_ir)
                .dontAnimate()
                .into(binding.image)
        } else {
            // Clearing cancels any Glide load still pending from an earlier bind of this holder,
            // so that image cannot land later on a row with no URL.
            Glide.with(binding.image).clear(binding.image)
            binding.image.setImageDrawable(null)
            binding.image.visibility = View.GONE
        }

        binding.outBrainPaid.visibility = View.GONE
        binding.divider.visibility = if (item.showDivider) View.VISIBLE else View.GONE
        binding.root.setOnClickListener { onItemClick(item) }
    }
}
