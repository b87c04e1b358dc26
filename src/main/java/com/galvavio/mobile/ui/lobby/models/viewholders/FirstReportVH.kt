package com.galvavio.mobile.ui.lobby.models.viewholders

import android.animation.ValueAnimator
import androidx.recyclerview.widget.RecyclerView
import com.galvavio.mobile.ui.databinding.TeaserFirstReportBinding
import com.galvavio.mobile.ui.lobby.models.ui.FirstReportUi

class FirstReportVH(private val binding: TeaserFirstReportBinding) :
    RecyclerView.ViewHolder(binding.root) {
    private var itemViewHeight = 0
    fun bind(item: FirstReportUi) {
        binding.title.text = item.title
        binding.body.text = item.text
        binding.more.text = item.moreDetailsText
        // Height is known only after layout, so it is read in a post. If close is tapped before
        // then, the animation starts from 0.
        binding.root.post { itemViewHeight = binding.root.height }
        binding.close.setOnClickListener {
            val anim = ValueAnimator.ofInt(itemViewHeight, 0)
            anim.duration = 300
            anim.addUpdateListener {
                val lp = binding.root.layoutParams
                lp.height = it.animatedValue as Int
                binding.root.requestLayout()
            }
            anim.start()
        }
    }
}
