/*
 * Binds a small round opinion teaser in a lobby RecyclerView: a title, an author, a circular image
 * and an optional divider. Item color strings fall back to black for the title and to
 * AUTHOR_DEFAULT for the author. Each bind sets every view, hiding the caption and clearing or
 * reloading the image, so a recycled holder keeps nothing from its previous item.
 */
package com.galvavio.mobile.ui.lobby.models.viewholders

import android.graphics.Color
import android.view.View
import androidx.core.graphics.toColorInt
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.CircleCrop
import com.galvavio.mobile.ui.R
import com.galvavio.mobile.ui.databinding.TeaserRegularSmallRoundBinding
import com.galvavio.mobile.ui.lobby.models.ui.ClickableLobbyItem
import com.galvavio.mobile.ui.lobby.models.ui.OpinionRoundTeaserUi

class OpinionRoundTeaserSmallVH(
    private val binding: TeaserRegularSmallRoundBinding
) : RecyclerView.ViewHolder(binding.root) {

    companion object {
        private val AUTHOR_DEFAULT = "#B0B2B5".toColorInt()
    }

    fun bind(
        item: OpinionRoundTeaserUi,
        zoom: Float = 1.0f,
        onItemClick: (ClickableLobbyItem) -> Unit = {}
    ) {
        binding.title.text = item.title
        // runCatching covers both cases: the elvis handles a null color and getOrDefault handles a
        // string that fails to parse.
        binding.title.setTextColor(
            runCatching { item.colors.titleColor?.toColorInt() ?: Color.BLACK }.getOrDefault(Color.BLACK)
        )
        binding.title.applyFontZoom(zoom)

        binding.author.text = item.author ?: ""
        binding.author.setTextColor(
            runCatching { item.colors.authorColor?.toColorInt() ?: AUTHOR_DEFAULT }.getOrDefault(AUTHOR_DEFAULT)
        )
        binding.author.applyFontZoom(zoom)

        binding.caption.visibility = View.GONE

        // With a null or empty URL, any pending Glide load is cleared before the placeholder is
        // set, so an earlier item's request cannot overwrite it.
        if (!item.imageUrl.isNullOrEmpty()) {
            Glide.with(binding.image)
                .load(item.imageUrl)
                .placeholder(R.drawable.placeholder_dound)
                .transform(CircleCrop())
                .into(binding.image)
        } else {
            Glide.with(binding.image).clear(binding.image)
            binding.image.setImageResource(R.drawable.placeholder_dound)
        }

        binding.divider.visibility = if (item.showDivider) View.VISIBLE else View.GONE

        binding.root.setOnClickListener { onItemClick(item) }
    }
}
