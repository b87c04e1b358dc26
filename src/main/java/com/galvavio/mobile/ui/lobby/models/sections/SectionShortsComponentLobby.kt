/*
 * Binds a lobby section to a horizontal, page-snapping list of short video teasers and plays the
 * video in whichever page settles under the snap. setViewResources fills the title, background and
 * icons, creates the adapter, snap helper and scroll listener on the first bind, then submits the
 * section's horizontal items. When a scroll goes idle, the listener finds the snapped view, stops
 * every other attached TeaserShortsItem and starts the snapped one. lastPlayedPosition stops the
 * same page from restarting, and sectionId clears that tracking when the holder is rebound to a
 * different section.
 */
package com.galvavio.mobile.ui.lobby.models.sections

import android.util.Log
import android.util.TypedValue
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.PagerSnapHelper
import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.galvavio.mobile.ui.R
import com.galvavio.mobile.ui.customViews.CustomRecyclerViewHolder
import com.galvavio.mobile.ui.lobby.controllers.LobbyFragment
import com.galvavio.mobile.ui.lobby.controllers.LobbyFragmentHandler
import com.galvavio.mobile.ui.lobby.models.items.Item
import com.galvavio.mobile.ui.lobby.models.teasers.LobbyTeaser
import com.galvavio.mobile.ui.lobby.models.teasers.TeaserShortsItem
import com.galvavio.mobile.ui.reports.ShortsSliderReportType

class SectionShortsComponentLobby(itemView: View) : CustomRecyclerViewHolder(itemView) {

    private val shortsRecyclerView: RecyclerView
    private val shortsComponentTitle: TextView
    private val shortsComponentRightIcon: ImageView
    private val shortsComponentLeftIcon: ImageView
    private val shortsComponentTitleBackground: View

    /**
     * Stays null until initViewPager runs. Until then playSnappedVideoIfNeeded and
     * resumePlaybackIfVisible do nothing, and getSnappedPosition returns NO_POSITION.
     */
    private var snapHelper: PagerSnapHelper? = null
    private var isViewPagerInitialized: Boolean = false
    /**
     * Holds the adapter position of the last video started by a swipe. The value -1 means none, so
     * the first idle scroll after a section change always plays.
     */
    private var lastPlayedPosition = -1
    private var sectionId: Long = -1

    init {
        shortsRecyclerView = itemView.findViewById<RecyclerView>(R.id.shorts_recycler_view)
        shortsComponentTitle = itemView.findViewById<TextView>(R.id.shorts_component_title)
        shortsComponentRightIcon = itemView.findViewById<ImageView>(R.id.shorts_component_right_icon)
        shortsComponentLeftIcon = itemView.findViewById<ImageView>(R.id.shorts_component_left_icon)
        shortsComponentTitleBackground = itemView.findViewById<View>(R.id.shorts_component_title_background)

        // Horizontal, reversed layout so items flow right-to-left
        shortsRecyclerView.setLayoutManager(LinearLayoutManager(shortsRecyclerView.getContext(), RecyclerView.HORIZONTAL, true))
        shortsRecyclerView.setRecycledViewPool(LobbyFragment.getViewPool())
        // SnapHelper.attachToRecyclerView throws IllegalStateException if a fling listener is
        // already set, so it is cleared before initViewPager attaches the snap helper.
        shortsRecyclerView.setOnFlingListener(null)
        shortsRecyclerView.setHasFixedSize(true)
        shortsRecyclerView.setItemViewCacheSize(20)
    }

    override fun setViewResources(lobbyItem: Item?, handler: LobbyFragmentHandler?) {
        super.setViewResources(lobbyItem, handler)

        // The item must be a LobbySection. Any other type, or null, throws a ClassCastException
        // here.
        val section: LobbySection = lobbyItem as LobbySection
        // This check runs before sectionId is overwritten. Rebinding the same section keeps the
        // played position, so the current video is not restarted, while a new section resets it.
        if (section.getItemId() != sectionId) {
            lastPlayedPosition = -1
        }
        sectionId = section.getItemId()

        shortsComponentTitle.setText(section.name)

        // Any exception from the gradient is swallowed, so the icons and the list below still get
        // bound.
        try {
            setGradientBackground(lobbyItem, shortsComponentTitleBackground)
        } catch (_: Exception) {
        }

        val componentRightIcon: String = section.componentRightIcon
        // An empty URL uses the bundled icon. Otherwise Glide shows that same icon as a
        // placeholder while the remote image loads.
        if (componentRightIcon.isEmpty()) {
            shortsComponentRightIcon.setImageResource(R.drawable.shorts_section_icon)
        } else {
            Glide.with(shortsComponentRightIcon.getContext())
                .load(section.componentRightIcon)
                .placeholder(R.drawable.shorts_section_icon)
                .into(shortsComponentRightIcon)
        }

        Glide.with(shortsComponentLeftIcon.getContext())
            .load(section.componentLeftIcon)
            .into(shortsComponentLeftIcon)

        // Without this flag, each rebind would add another scroll listener. It would also attach a
        // second snap helper, which throws because the first helper already set the fling
        // listener.
        if (!isViewPagerInitialized) {
            initViewPager()
            attachAutoPlayScrollListener()
            isViewPagerInitialized = true
        }

        updateAdapterList()
    }

    fun initViewPager() {
        shortsRecyclerView.setAdapter(CustomViewPagerAdapter(handler))
        snapHelper = HorizontalRightSnapHelper()
        snapHelper!!.attachToRecyclerView(shortsRecyclerView)
    }

    private fun attachAutoPlayScrollListener() {
        shortsRecyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    playSnappedVideoIfNeeded()
                }
            }
        })
    }

    /**
     * Reads the bound item through getLobbyItem, so it does nothing when no section is bound, when
     * the section has no horizontal items, or when no adapter is set yet.
     */
    fun updateAdapterList() {
        val section: LobbySection? = getLobbyItem() as? LobbySection
        val items: ArrayList<Item>? = if (section == null) null else section.horizontalItems
        if (items != null) {
            val adapter: CustomViewPagerAdapter? = shortsRecyclerView.getAdapter() as? CustomViewPagerAdapter
            // Kotlin's != compares the lists element by element, so a list with equal content is
            // not resubmitted or diffed again.
            if (adapter != null && (adapter.currentList != items)) {
                adapter.submitList(items)
            }
        }
    }

    fun playSnappedVideoIfNeeded() {
        val centerView: View? = snapHelper?.findSnapView(shortsRecyclerView.getLayoutManager())
        if (centerView != null) {
            val position: Int = shortsRecyclerView.getChildAdapterPosition(centerView)
            if (position != RecyclerView.NO_POSITION) {
                if (position != lastPlayedPosition) {
                    lastPlayedPosition = position
                    stopOtherVideos(position, ShortsSliderReportType.SWIPE)
                    playVideoAt(position)
                }
            }
        }
    }

    /**
     * Posted so that it runs after the pending layout, when the snap view and its holder exist. It
     * neither stops other videos nor updates lastPlayedPosition.
     */
    fun resumePlaybackIfVisible() {
        shortsRecyclerView.post(Runnable {
            val centerView: View? = snapHelper?.findSnapView(shortsRecyclerView.getLayoutManager())
            if (centerView != null) {
                val position: Int = shortsRecyclerView.getChildAdapterPosition(centerView)
                if (position != RecyclerView.NO_POSITION) {
                    playVideoAt(position)
                }
            }
        })
    }

    fun stopOtherVideos(position: Int, reportType: ShortsSliderReportType) {
        // Only attached children are visited, so holders already detached or recycled are not
        // stopped here.
        for (i in 0..<shortsRecyclerView.getChildCount()) {
            val child: View = shortsRecyclerView.getChildAt(i)
            val holder: RecyclerView.ViewHolder = shortsRecyclerView.getChildViewHolder(child)
            val childPosition: Int = shortsRecyclerView.getChildAdapterPosition(child)

            // A child without an adapter position reports NO_POSITION, which differs from
            // position, so it is stopped too.
            if (holder is TeaserShortsItem && childPosition != position) {
                (holder as TeaserShortsItem).stopVideoAndReport(reportType)
            }
        }
    }

    private fun playVideoAt(position: Int) {
        // Returns null for a position that is not laid out, and then nothing plays.
        val holder: RecyclerView.ViewHolder? = shortsRecyclerView.findViewHolderForAdapterPosition(position)
        if (holder is TeaserShortsItem) {
            val adapter: CustomViewPagerAdapter? = shortsRecyclerView.getAdapter() as? CustomViewPagerAdapter
            if (adapter != null) {
                val currentList = adapter.currentList
                // The adapter position indexes the adapter's currentList directly, and the item
                // found there is cast to LobbyTeaser.
                val item = currentList[position]
                if (item != null) {
                    (holder as TeaserShortsItem).playVideo(item as LobbyTeaser)
                }
            }
        }
    }

    override fun onScrollStateIdle() {
        Log.d("ScrollDirection", "onScrollStateIdle")
    }

    val lobbyItemId: Long
        get() {
            return sectionId
        }

    /**
     * Returns NO_POSITION when the snap helper is missing or no view is snapped.
     */
    fun getSnappedPosition(): Int {
        val layoutManager: LinearLayoutManager? = shortsRecyclerView.getLayoutManager() as? LinearLayoutManager
        val snapView: View? = if (snapHelper == null) null else snapHelper!!.findSnapView(layoutManager)

        if (snapView != null) {
            return shortsRecyclerView.getChildAdapterPosition(snapView)
        }
        return RecyclerView.NO_POSITION
    }

    fun restoreScrollPosition(position: Int) {
        val layoutManager: LinearLayoutManager? = shortsRecyclerView.getLayoutManager() as? LinearLayoutManager
        if (layoutManager != null) {
            // An offset of 0 aligns the item with the layout's start edge, which is the right side
            // because this layout is reversed.
            layoutManager.scrollToPositionWithOffset(position, 0)
        }
    }

    // Snaps the target view's right edge to the list's right edge, shifted by 9dp
    class HorizontalRightSnapHelper : PagerSnapHelper() {
        public override fun calculateDistanceToFinalSnap(
            layoutManager: RecyclerView.LayoutManager, targetView: View
        ): IntArray {
            // out[1] stays 0, so snapping never moves the list vertically.
            val out: IntArray = IntArray(2)
            val rightEdge: Int = layoutManager.getDecoratedRight(targetView)
            val recyclerWidth: Int = layoutManager.getWidth()
            // Converts 9dp into pixels for the screen density. toInt truncates any fraction.
            val offsetPx: Int = TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP,
                9f,
                targetView.getContext().getResources().getDisplayMetrics()
            )
                .toInt()

            // For example, with rightEdge 1000, a width of 1080 and a density of 2 (offset 18), dx
            // is -62. Scrolling by -62 moves the view's right edge to 1062, which is 18px inside
            // the list's right edge.
            out[0] = rightEdge - recyclerWidth + offsetPx
            return out
        }
    }
}
