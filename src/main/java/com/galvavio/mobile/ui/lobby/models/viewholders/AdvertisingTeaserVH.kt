/*
 * Fills a RecyclerView row from an AdvertisingTeaserUi with a title, an advertiser name, an
 * optional flach badge, an image and a click handler. Each text color is parsed from the item and
 * falls back to a color resource when it is missing or malformed. The badge is shown only when
 * flachText has content.
 */
package com.galvavio.mobile.ui.lobby.models.viewholders

import android.graphics.Color
import android.view.View
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.galvavio.mobile.ui.R
import com.galvavio.mobile.ui.databinding.ItemAdvertisingTeaserBinding
import com.galvavio.mobile.ui.lobby.models.ui.AdvertisingTeaserUi
import com.galvavio.mobile.ui.lobby.models.ui.ClickableLobbyItem

class AdvertisingTeaserVH(
    private val binding: ItemAdvertisingTeaserBinding
) : RecyclerView.ViewHolder(binding.root) {

    /**
     * A null color uses defaultColor. A string that Color.parseColor rejects throws inside
     * runCatching, so it also ends at defaultColor.
     */
    private fun TextView.setTextColorOrDefault(color: String?, defaultColor: Int) {
        setTextColor(
            runCatching {
                if (color != null) Color.parseColor(color)
                else defaultColor
            }.getOrDefault(defaultColor)
        )
    }

    fun bind(
        item: AdvertisingTeaserUi,
        zoom: Float = 1.0f,
        onItemClick: (ClickableLobbyItem) -> Unit = {}
    ) {
        binding.title.text = item.title
        binding.advertiserName.text = item.advertiserName

        binding.title.setTextColorOrDefault(
            item.colors.titleColor,
            ContextCompat.getColor(itemView.context, R.color.black)
        )

        binding.advertiserName.setTextColorOrDefault(
            item.advertiserNameColor,
            ContextCompat.getColor(itemView.context, R.color.gray_80)
        )
        binding.title.applyFontZoom(zoom)
        binding.advertiserName.applyFontZoom(zoom)


        // The badge's text, background and zoom are set only when it is visible. Its visibility is
        // set on every bind because the row may be reused.
        val hasFlach = !item.flachText.isNullOrEmpty()
        binding.flach.visibility = if (hasFlach) View.VISIBLE else View.GONE
        if (hasFlach) {
            binding.flach.text = item.flachText
            // If the background string is null, or fails to parse and getOrNull returns null, the
            // elvis operator falls back to the white resource.
            binding.flach.setBackgroundColor(
                item.colors.flachBackgroundColor?.let {
                    runCatching { Color.parseColor(it) }.getOrNull()
                } ?: ContextCompat.getColor(itemView.context, R.color.white))
            binding.flach.applyFontZoom(zoom)
        }

        // Loading into the same ImageView replaces any earlier Glide request on it, so a reused
        // row shows this item's image.
        Glide.with(binding.image)
            .load(item.imageUrl)
            .into(binding.image)

        binding.root.setOnClickListener {
            onItemClick(item)
        }
    }
}
