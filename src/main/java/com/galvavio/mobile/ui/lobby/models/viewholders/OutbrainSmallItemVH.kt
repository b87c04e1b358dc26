/*
 * Binds a small Outbrain teaser into the shared small-teaser layout: the title, the source in the
 * author/date line, the image, an optional divider and a click callback. Subtitle and caption are
 * always hidden here. The paid label is shown or hidden on every bind, so recycled holders show
 * the right state.
 */
package com.galvavio.mobile.ui.lobby.models.viewholders

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.galvavio.mobile.ui.R
import com.galvavio.mobile.ui.databinding.TeaserRegularSmallBinding
import com.galvavio.mobile.ui.lobby.models.ui.ClickableLobbyItem
import com.galvavio.mobile.ui.lobby.models.ui.OutbrainItemUi

class OutbrainSmallItemVH(private val binding: TeaserRegularSmallBinding) :
    RecyclerView.ViewHolder(binding.root) {

    fun bind(
        item: OutbrainItemUi,
        zoom: Float = 1.0f,
        onItemClick: (ClickableLobbyItem) -> Unit = {},
    ) {
        binding.title.text = item.title
        binding.subtitle.visibility = View.GONE
        binding.caption.visibility = View.GONE
        binding.authorAndDate.text = item.source
        binding.title.applyFontZoom(zoom)
        binding.authorAndDate.applyFontZoom(zoom)

        if (item.isPaid) {
            binding.outBrainPaid.visibility = View.VISIBLE
            binding.outBrainPaid.setText(R.string.sponsored_heb)
        } else {
            binding.outBrainPaid.visibility = View.GONE
        }

        Glide.with(binding.image)
            .load(item.imageUrl)
            .into(binding.image)

        // The divider follows the item's showDivider flag and is set both ways because holders are
        // reused.
        binding.divider.visibility = if (item.showDivider) View.VISIBLE else View.GONE
        binding.root.setOnClickListener { onItemClick(item) }
    }
}
