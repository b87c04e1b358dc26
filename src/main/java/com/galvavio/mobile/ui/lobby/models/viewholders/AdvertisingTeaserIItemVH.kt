/*
 * Fills a RecyclerView row from an AdvertisingTeaserIUi with a title, an optional advertiser label
 * in the flach view, an optional image, a divider and a click handler. Rows are reused, so bind
 * sets the visibility of every optional view on each call, and it clears the image when there is
 * none. Without this, a row could keep showing the previous item's content. Text colors come from
 * the item's color strings and fall back to fixed defaults when a string is null or malformed.
 */
package com.galvavio.mobile.ui.lobby.models.viewholders

import android.graphics.Color
import android.view.View
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.galvavio.mobile.ui.R
import com.galvavio.mobile.ui.databinding.TeaserAdvertisingItemBinding
import com.galvavio.mobile.ui.lobby.models.ui.AdvertisingTeaserIUi
import com.galvavio.mobile.ui.lobby.models.ui.ClickableLobbyItem

class AdvertisingTeaserIItemVH(
    private val binding: TeaserAdvertisingItemBinding,
) : RecyclerView.ViewHolder(binding.root) {

    /**
     * Color.parseColor throws IllegalArgumentException on a malformed string such as "red-ish".
     * runCatching catches that, so both a null color and a bad one end at defaultColor, and bad
     * item data cannot crash binding.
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
        item: AdvertisingTeaserIUi,
        zoom: Float = 1.0f,
        onItemClick: (ClickableLobbyItem) -> Unit = {},
    ) {
        binding.title.text = item.title
        binding.title.setTextColorOrDefault(item.colors.titleColor, Color.parseColor("#0C0C0C"))

        binding.title.applyFontZoom(zoom)

        // A null or empty advertiserName hides the label. Otherwise the label gets its text, a
        // color from the item with white as the fallback, and a fixed background resource.
        if (!item.advertiserName.isNullOrEmpty()) {
            binding.flach.text = item.advertiserName
            binding.flach.setTextColorOrDefault(item.colors.flachTextColor, Color.WHITE)
            binding.flach.setBackgroundColor(
                ContextCompat.getColor(
                    binding.root.context,
                    R.color.blue_65
                )
            )
            binding.flach.applyFontZoom(zoom)
            binding.flach.visibility = View.VISIBLE
        } else {
            binding.flach.visibility = View.GONE
        }

        // Glide shows placeholder_ir while the image loads and also when the load fails.
        // dontAnimate skips Glide's transition when the image arrives.
        if (!item.imageUrl.isNullOrEmpty()) {

            binding.image.visibility = View.VISIBLE

            Glide.with(binding.image)
                .load(item.imageUrl)
                .placeholder(R.drawable.placeholder_ir)
                .error(R.drawable.placeholder_ir)
                .dontAnimate()
                .into(binding.image)
        } else {
            // Clearing cancels any request still pending from this view's earlier item. Without
            // it, a late image could land in the hidden view. Setting the drawable to null also
            // releases the old image.
            Glide.with(binding.image).clear(binding.image)
            binding.image.setImageDrawable(null)
            binding.image.visibility = View.GONE
        }
        binding.divider.visibility = if (item.showDivider) View.VISIBLE else View.GONE
        // The listener is replaced on each bind, so a click always reports the item bound now.
        binding.root.setOnClickListener { onItemClick(item) }
    }
}
