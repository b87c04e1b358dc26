/*
 * Binds one opinion-round teaser row in a RecyclerView: title and author text with colors from the
 * item or resource defaults, an oval gray backdrop behind the author image, a circle-cropped
 * author image loaded by Glide, and a click that hands the item back to the caller. Every view is
 * set again on each bind, so a recycled holder shows only the new item's data.
 */
package com.galvavio.mobile.ui.lobby.models.viewholders

import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.CircleCrop
import com.galvavio.mobile.ui.R
import com.galvavio.mobile.ui.databinding.ItemOpinionRoundTeaserBinding
import com.galvavio.mobile.ui.lobby.models.ui.ClickableLobbyItem
import com.galvavio.mobile.ui.lobby.models.ui.OpinionRoundTeaserMainUi

class OpinionRoundTeaserVH(private val binding: ItemOpinionRoundTeaserBinding) : RecyclerView.ViewHolder(binding.root) {

    /**
     * Parses the item's color string; a null string falls back to defaultColor, and so does a
     * string Color.parseColor rejects, because the exception is absorbed by runCatching, so a bad
     * color value never stops the bind.
     */
    private fun TextView.setTextColorOrDefault(color: String?, defaultColor: Int) {
        setTextColor(
            runCatching { if (color != null) Color.parseColor(color) else defaultColor }.getOrDefault(defaultColor)
        )
    }

    fun bind(
        item: OpinionRoundTeaserMainUi,
        zoom: Float = 1.0f,
        onItemClick: (ClickableLobbyItem) -> Unit = {}
    ) {
        binding.title.text = item.title
        binding.author.text = item.author

        binding.title.setTextColorOrDefault(
            item.colors.titleColor,
            ContextCompat.getColor(itemView.context, R.color.black)
        )
        binding.author.setTextColorOrDefault(
            item.colors.authorColor,
            ContextCompat.getColor(itemView.context, R.color.red_30)
        )
        binding.title.applyFontZoom(zoom)
        binding.author.applyFontZoom(zoom)

        // Oval gray background behind the author image
        val authorImageBackground = GradientDrawable().apply {
            shape = GradientDrawable.OVAL
        }
        authorImageBackground.setColor(ContextCompat.getColor(itemView.context, R.color.gray_30))
        binding.authorImage.background = authorImageBackground

        // CircleCrop makes the image round so it sits inside the oval backdrop set just above.
        Glide.with(binding.authorImage)
            .load(item.imageUrl)
            .transform(CircleCrop())
            .into(binding.authorImage)

        // Set up click listener
        binding.root.setOnClickListener {
            onItemClick(item)
        }
    }
}
