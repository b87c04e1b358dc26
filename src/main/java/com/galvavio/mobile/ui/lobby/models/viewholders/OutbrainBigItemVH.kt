/*
 * Binds a large Outbrain teaser: the title, the source shown in the author view, a Glide image and
 * a click callback. When the item is paid, the date view is reused to show the sponsored_heb
 * label. Otherwise that view is hidden, so a recycled holder does not keep the label.
 */
package com.galvavio.mobile.ui.lobby.models.viewholders

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.galvavio.mobile.ui.R
import com.galvavio.mobile.ui.databinding.TeaserRegularBigOverTextBinding
import com.galvavio.mobile.ui.lobby.models.ui.ClickableLobbyItem
import com.galvavio.mobile.ui.lobby.models.ui.OutbrainItemUi

class OutbrainBigItemVH(private val binding: TeaserRegularBigOverTextBinding) :
    RecyclerView.ViewHolder(binding.root) {

    fun bind(
        item: OutbrainItemUi,
        zoom: Float = 1.0f,
        onItemClick: (ClickableLobbyItem) -> Unit = {},
    ) {
        binding.title.text = item.title
        binding.author.text = item.source
        binding.title.applyFontZoom(zoom)
        binding.author.applyFontZoom(zoom)

        if (item.isPaid) {
            binding.date.visibility = View.VISIBLE
            binding.date.setText(R.string.sponsored_heb)
            binding.date.applyFontZoom(zoom)
            // The divider sits between the source and the label, so it shows only when both are
            // present; a paid item with an empty source hides it.
            binding.textDevider.visibility = if (item.source.isNotEmpty()) View.VISIBLE else View.GONE
        } else {
            binding.date.visibility = View.GONE
            binding.textDevider.visibility = View.GONE
        }

        Glide.with(binding.image)
            .load(item.imageUrl)
            .into(binding.image)

        binding.root.setOnClickListener { onItemClick(item) }
    }
}
