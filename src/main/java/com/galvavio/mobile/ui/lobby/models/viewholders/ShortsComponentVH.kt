/*
 * Shows a horizontal carousel of short-video teasers inside one lobby row, under a header whose
 * title, background and logos come from the item. bind stores the callbacks and styles the header.
 * On first use it creates the inner ListAdapter, a right-aligned pager snap helper and the scroll
 * listener, then submits the list. After the diff commits, it restores the saved scroll position
 * for the component id and posts playback there. When scrolling settles on a new snapped item,
 * that position is saved, the other visible shorts are stopped with a swipe report, and the
 * snapped one plays. Playback needs laid-out holders, so it runs inside post.
 */
package com.galvavio.mobile.ui.lobby.models.viewholders

import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.PagerSnapHelper
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.galvavio.mobile.ui.R
import com.galvavio.mobile.ui.lobby.models.teasers.TeaserShortsItem
import com.galvavio.mobile.ui.lobby.models.ui.ShortUiItem
import com.galvavio.mobile.ui.lobby.models.ui.ShortsComponentUi
import com.galvavio.mobile.ui.reports.ShortsSliderReportType

class ShortsComponentVH(itemView: View) : RecyclerView.ViewHolder(itemView) {

    private val shortsRecyclerView: RecyclerView = itemView.findViewById(R.id.shorts_recycler_view)
    private val shortsComponentTitle = itemView.findViewById<TextView>(R.id.shorts_component_title)
    private val shortsComponentRightIcon =
        itemView.findViewById<ImageView>(R.id.shorts_component_right_icon)
    private val shortsComponentLeftIcon =
        itemView.findViewById<ImageView>(R.id.shorts_component_left_icon)
    private val shortsComponentTitleBackground =
        itemView.findViewById<View>(R.id.shorts_component_title_background)
    // The layout's own background, put back when an item gives neither a gradient pair nor a color.
    private val defaultTitleBackground = shortsComponentTitleBackground.background?.constantState

    /**
     * Null until the first bind; it also guards against attaching the snap helper and scroll
     * listener twice.
     */
    private var snapHelper: PagerSnapHelper? = null
    /**
     * Starts at -1, which equals RecyclerView.NO_POSITION, so the first settled snap never matches
     * it unless the submitList callback has already set it.
     */
    private var lastPlayedPosition: Int = -1


    // Callbacks stored from the latest bind()
    private var onShortClickedFn: ((ShortUiItem, List<ShortUiItem>) -> Unit)? = null
    private var saveScrollPositionFn: ((Int) -> Unit)? = null

    init {
        // The third argument reverses the layout, so position 0 sits at the right edge and later
        // items extend leftward.
        shortsRecyclerView.layoutManager =
            LinearLayoutManager(shortsRecyclerView.context, RecyclerView.HORIZONTAL, true)

        // PagerSnapHelper attached lazily in bind()
        shortsRecyclerView.onFlingListener = null

        shortsRecyclerView.setHasFixedSize(true)

        // Keeps up to 4 scrolled-off views bound, so scrolling back to them skips
        // onBindViewHolder.
        shortsRecyclerView.setItemViewCacheSize(4)

        shortsRecyclerView.itemAnimator = null

    }

    fun bind(
        item: ShortsComponentUi,
        getScrollPosition: (String) -> Int,
        saveScrollPosition: (componentId: String, position: Int) -> Unit,
        onShortClicked: (ShortUiItem, List<ShortUiItem>) -> Unit
    ) {
        // The adapter and scroll listener are created once, so they read these fields to reach the
        // latest bind's callbacks.
        onShortClickedFn = onShortClicked
        // Binds the component id from this bind, so later scroll saves go under the current item's
        // id.
        saveScrollPositionFn = { position ->
            saveScrollPosition(item.id, position)
        }

        shortsComponentTitle.text = item.title
        // Any color parse failure leaves the current background unchanged; with no colors the
        // layout's background is restored.
        try {
            val startColor = item.gradientStartColor
            val endColor = item.gradientEndColor

            // Both colors must be non-empty for a gradient; with only one, the code falls through
            // to backgroundColor.
            if (!startColor.isNullOrEmpty() && !endColor.isNullOrEmpty()) {
                // With LEFT_RIGHT the first color is drawn on the left, so endColor is on the left
                // and startColor on the right, matching a list that runs from right to left.
                val gradientDrawable = GradientDrawable(
                    GradientDrawable.Orientation.LEFT_RIGHT,
                    intArrayOf(
                        Color.parseColor(endColor),
                        Color.parseColor(startColor)
                    )
                )
                shortsComponentTitleBackground.background = gradientDrawable
            } else {
                item.backgroundColor?.let {
                    shortsComponentTitleBackground.setBackgroundColor(Color.parseColor(it))
                } ?: run { shortsComponentTitleBackground.background = defaultTitleBackground?.newDrawable() }
            }
        } catch (_: Throwable) {

        }

        if (!item.componentLogo.isNullOrEmpty()) {
            shortsComponentLeftIcon.visibility = View.VISIBLE
            Glide.with(shortsComponentLeftIcon)
                .load(item.componentLogo)
                .into(shortsComponentLeftIcon)
        } else {
            shortsComponentLeftIcon.visibility = View.GONE
        }

        if (!item.componentRightLogo.isNullOrEmpty()) {
            Glide.with(shortsComponentRightIcon)
                .load(item.componentRightLogo)
                .into(shortsComponentRightIcon)
        } else {
            // Clearing cancels any pending Glide load from an earlier bind, so it cannot overwrite
            // the fallback resource set next.
            Glide.with(shortsComponentRightIcon).clear(shortsComponentRightIcon)
            shortsComponentRightIcon.setImageResource(R.drawable.section_new_logo_n12)
        }

        // On rebinds the existing adapter is kept, and submitList diffs the new items against the
        // previous ones.
        if (shortsRecyclerView.adapter !is ShortsItemAdapter) {
            shortsRecyclerView.adapter = ShortsItemAdapter()

            if (snapHelper == null) {
                snapHelper = HorizontalRightSnapHelper().also {
                    it.attachToRecyclerView(shortsRecyclerView)
                }
                attachAutoPlayScrollListener()
            }
        }

        (shortsRecyclerView.adapter as ShortsItemAdapter).submitList(item.items) {
            val scrollPosition = getScrollPosition(item.id)
            (shortsRecyclerView.layoutManager as? LinearLayoutManager)
                ?.scrollToPositionWithOffset(scrollPosition, 0)

            // post waits until after layout, so findViewHolderForAdapterPosition can find the
            // holder at scrollPosition.
            shortsRecyclerView.post {
                playVideoAt(scrollPosition)
                lastPlayedPosition = scrollPosition
            }
        }
    }

    /**
     * Plays the currently snapped child after the next layout, leaving lastPlayedPosition and the
     * saved scroll position unchanged.
     */
    fun resumePlaybackIfVisible() {
        shortsRecyclerView.post {
            val snapView = snapHelper?.findSnapView(shortsRecyclerView.layoutManager) ?: return@post
            val pos = shortsRecyclerView.getChildAdapterPosition(snapView)
            if (pos != RecyclerView.NO_POSITION) playVideoAt(pos)
        }
    }

    fun stopOtherVideos(
        position: Int,
        reportType: ShortsSliderReportType
    ) {
        // Only attached children are visited; holders in the view cache are not stopped here.
        for (i in 0 until shortsRecyclerView.childCount) {
            val child = shortsRecyclerView.getChildAt(i)
            val holder = shortsRecyclerView.getChildViewHolder(child)

            if (holder is TeaserShortsItem) {
                val adapterPos = shortsRecyclerView.getChildAdapterPosition(child)
                if (adapterPos != position) {
                    holder.stopVideoAndReport(reportType)
                }
            }
        }
    }

    private fun playSnappedVideoIfNeeded() {
        val snapHelper = snapHelper ?: return
        val snappedView = snapHelper.findSnapView(shortsRecyclerView.layoutManager) ?: return
        val position = shortsRecyclerView.getChildAdapterPosition(snappedView)

        if (position == RecyclerView.NO_POSITION) return
        // A settle on the same item neither restarts playback nor reports again.
        if (position == lastPlayedPosition) return

        lastPlayedPosition = position
        saveScrollPositionFn?.invoke(position)
        // Stop the other videos, reporting a swipe
        stopOtherVideos(position, ShortsSliderReportType.SWIPE)

        playVideoAt(position)
    }

    private fun playVideoAt(position: Int) {
        // Returns early when the position is not currently laid out, so nothing plays.
        val holder = shortsRecyclerView.findViewHolderForAdapterPosition(position) as? TeaserShortsItem
            ?: return
        val adapter = shortsRecyclerView.adapter as? ShortsItemAdapter ?: return
        // getOrNull covers a restored position beyond the end of the current list.
        adapter.currentList.getOrNull(position)?.let { holder.playVideo(it) }
    }

    private fun attachAutoPlayScrollListener() {
        shortsRecyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(rv: RecyclerView, newState: Int) {
                // Idle is reached only after a drag or fling and the snap animation have finished.
                if (newState != RecyclerView.SCROLL_STATE_IDLE) return
                playSnappedVideoIfNeeded()
            }
        })
    }

    /**
     * Declared inner so that onBindViewHolder reads the outer holder's onShortClickedFn when a
     * click happens.
     */
    private inner class ShortsItemAdapter :
        ListAdapter<ShortUiItem, TeaserShortsItem>(DIFF) {

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): TeaserShortsItem {
            val view = LayoutInflater.from(parent.context)
                .inflate(R.layout.shorts_item, parent, false)
            return TeaserShortsItem(view)
        }

        override fun onBindViewHolder(holder: TeaserShortsItem, position: Int) {
            val uiItem = getItem(position)
            holder.bindShort(uiItem) {
                // The tapped short is passed together with the adapter's whole current list.
                onShortClickedFn?.invoke(it, currentList)
            }
        }
    }

    companion object {
        private val DIFF = object : DiffUtil.ItemCallback<ShortUiItem>() {
            override fun areItemsTheSame(oldItem: ShortUiItem, newItem: ShortUiItem) =
                oldItem.id == newItem.id

            override fun areContentsTheSame(oldItem: ShortUiItem, newItem: ShortUiItem) =
                oldItem == newItem
        }
    }

    /**
     * Overrides PagerSnapHelper to align the snapped item with the right edge instead of centring
     * it.
     */
    private class HorizontalRightSnapHelper : PagerSnapHelper() {
        override fun calculateDistanceToFinalSnap(
            layoutManager: RecyclerView.LayoutManager,
            targetView: View
        ): IntArray {
            val marginPx = TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP,
                9f,
                targetView.context.resources.displayMetrics
            ).toInt()

            val out = IntArray(2)
            // Worked example: right=1000, width=1080, and 9dp is 27px at density 3, so dx = 1000 -
            // 1080 + 27 = -53. The list shifts right by 53px, leaving the item's right edge 27px
            // inside the RecyclerView. The vertical distance stays 0.
            out[0] = layoutManager.getDecoratedRight(targetView) - layoutManager.width + marginPx
            return out
        }
    }
}
