/*
 * Binds a dismissible first-report card whose close button animates the row height to zero over
 * 300 ms; the next bind cancels that animation and restores the height saved before the first
 * close.
 */
package com.galvavio.mobile.ui.lobby.models.viewholders

import android.animation.ValueAnimator
import androidx.recyclerview.widget.RecyclerView
import com.galvavio.mobile.ui.databinding.TeaserFirstReportBinding
import com.galvavio.mobile.ui.lobby.models.ui.FirstReportUi

class FirstReportVH(private val binding: TeaserFirstReportBinding) :
    RecyclerView.ViewHolder(binding.root) {
    private var itemViewHeight = 0
    private var initialHeight: Int? = null
    private var closeAnim: ValueAnimator? = null
    fun bind(item: FirstReportUi) {
        binding.title.text = item.title
        binding.body.text = item.text
        binding.more.text = item.moreDetailsText
        closeAnim?.cancel()
        closeAnim = null
        initialHeight?.let { h ->
            binding.root.layoutParams?.let { lp ->
                lp.height = h
                binding.root.requestLayout()
            }
        }
        // The measured height is known only after layout, so it is read in a posted runnable;
        // until then it stays 0.
        binding.root.post { itemViewHeight = binding.root.height }
        binding.close.setOnClickListener {
            // Saved once per holder, this is the layout-params height from before any close
            // animation changed it.
            if (initialHeight == null) initialHeight = binding.root.layoutParams?.height
            closeAnim?.cancel()
            val anim = ValueAnimator.ofInt(itemViewHeight, 0)
            closeAnim = anim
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
