/*
 * Adapts the lobby feed, a list of LobbyUiItem subclasses, into RecyclerView rows: each item class
 * maps to an integer view type, each view type builds one view holder around its inflated layout,
 * and each bind passes the item plus the current font zoom and click callbacks into that holder.
 * getItemViewType, onCreateViewHolder and onBindViewHolder must stay in step, because binding
 * casts the holder to the class its view type created. The mutable fontZoom is shared by every
 * bind that reads it, and setZoom rebinds the list when it changes. The attach, detach and recycle
 * hooks forward window and reuse events to the banner ad, shorts, chat, audio and embed holders,
 * and releaseEmbedWebViews frees the embed WebViews cached under this adapter.
 */
package com.galvavio.mobile.ui.lobby.models

import android.view.LayoutInflater
import android.view.ViewGroup

import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView

import com.galvavio.mobile.ui.Chats.models.ChatReportItem
import com.galvavio.mobile.ui.R
import com.galvavio.mobile.ui.databinding.ItemAdvertisingTeaserBinding
import com.galvavio.mobile.ui.databinding.ItemBannerAdBinding
import com.galvavio.mobile.ui.databinding.ItemMainItemNewsBinding
import com.galvavio.mobile.ui.databinding.ItemOpinionRoundTeaserBinding
import com.galvavio.mobile.ui.databinding.ItemRegularTeaserBinding
import com.galvavio.mobile.ui.databinding.LobbyChatSectionBinding
import com.galvavio.mobile.ui.databinding.TeaserAdvertisingItemBinding
import com.galvavio.mobile.ui.databinding.TeaserEmbedBinding
import com.galvavio.mobile.ui.databinding.TeaserFirstReportBinding
import com.galvavio.mobile.ui.databinding.TeaserMainItemRegularAudioBinding
import com.galvavio.mobile.ui.databinding.TeaserRegularBigOverTextBinding
import com.galvavio.mobile.ui.databinding.TeaserRegularSmallBinding
import com.galvavio.mobile.ui.databinding.TeaserRegularSmallRoundBinding
import com.galvavio.mobile.ui.databinding.TeaserSectionVerticalBinding
import com.galvavio.mobile.ui.lobby.models.ads.BannerAdManager
import com.galvavio.mobile.ui.lobby.models.ui.AdvertisingTeaserIUi
import com.galvavio.mobile.ui.lobby.models.ui.AdvertisingTeaserUi
import com.galvavio.mobile.ui.lobby.models.ui.AudioTeaserUi
import com.galvavio.mobile.ui.lobby.models.ui.BannerAdUi
import com.galvavio.mobile.ui.lobby.models.ui.ChatComponentUi
import com.galvavio.mobile.ui.lobby.models.ui.ClickableLobbyItem
import com.galvavio.mobile.ui.lobby.models.ui.ComponentTitleUi
import com.galvavio.mobile.ui.lobby.models.ui.EmbedTeaserUi
import com.galvavio.mobile.ui.lobby.models.ui.FirstReportUi
import com.galvavio.mobile.ui.lobby.models.ui.LinkedItemUi
import com.galvavio.mobile.ui.lobby.models.ui.LobbyUiItem
import com.galvavio.mobile.ui.lobby.models.ui.MainItemNewsUi
import com.galvavio.mobile.ui.lobby.models.ui.OpinionRoundTeaserMainUi
import com.galvavio.mobile.ui.lobby.models.ui.OpinionRoundTeaserUi
import com.galvavio.mobile.ui.lobby.models.ui.OutbrainItemUi
import com.galvavio.mobile.ui.lobby.models.ui.RegularTeaserBigUi
import com.galvavio.mobile.ui.lobby.models.ui.RegularTeaserIUi
import com.galvavio.mobile.ui.lobby.models.ui.RegularTeaserUi
import com.galvavio.mobile.ui.lobby.models.ui.ShortUiItem
import com.galvavio.mobile.ui.lobby.models.ui.ShortsComponentUi
import com.galvavio.mobile.ui.lobby.models.ui.SpacerUi
import com.galvavio.mobile.ui.lobby.models.viewholders.AdvertisingTeaserIItemVH
import com.galvavio.mobile.ui.lobby.models.viewholders.AdvertisingTeaserVH
import com.galvavio.mobile.ui.lobby.models.viewholders.AudioTeaserVH
import com.galvavio.mobile.ui.lobby.models.viewholders.BannerAdVH
import com.galvavio.mobile.ui.lobby.models.viewholders.ChatComponentVH
import com.galvavio.mobile.ui.lobby.models.viewholders.ComponentTitleVH
import com.galvavio.mobile.ui.lobby.models.viewholders.EmbedTeaserVH
import com.galvavio.mobile.ui.lobby.models.viewholders.EmbedWebViewCache
import com.galvavio.mobile.ui.lobby.models.viewholders.FirstReportVH
import com.galvavio.mobile.ui.lobby.models.viewholders.MainItemNewsVH
import com.galvavio.mobile.ui.lobby.models.viewholders.OpinionRoundTeaserSmallVH
import com.galvavio.mobile.ui.lobby.models.viewholders.OpinionRoundTeaserVH
import com.galvavio.mobile.ui.lobby.models.viewholders.OutbrainBigItemVH
import com.galvavio.mobile.ui.lobby.models.viewholders.OutbrainSmallItemVH
import com.galvavio.mobile.ui.lobby.models.viewholders.RegularTeaserBigItemVH
import com.galvavio.mobile.ui.lobby.models.viewholders.RegularTeaserIItemVH
import com.galvavio.mobile.ui.lobby.models.viewholders.RegularTeaserVH
import com.galvavio.mobile.ui.lobby.models.viewholders.ShortsComponentVH
import com.galvavio.mobile.ui.lobby.models.viewholders.SpacerVH
import com.galvavio.mobile.ui.reports.ShortsSliderReportType

/**
 * Every callback except onItemClick is nullable and defaults to null, and onItemClick defaults to
 * a no-op, so a bare HpAdapter() still works. Rows whose callback is absent just ignore the
 * action. Without a bannerAdManager, banner rows are created but never bound.
 */
class HpAdapter(private val bannerAdManager: BannerAdManager? = null, private val onItemClick: (ClickableLobbyItem) -> Unit = {}, private var fontZoom: Float = 1.0f, private val getScrollPosition: ((String) -> Int)? = null, private val saveScrollPosition: ((String, Int) -> Unit)? = null, private val onShortClicked: ((ShortUiItem, List<ShortUiItem>) -> Unit)? = null, private val onLinkedItemClick: ((LinkedItemUi) -> Unit)? = null, private val onFullScreenVideoClick: ((MainItemNewsUi) -> Unit)? = null, private val onChatItemClick: ((ChatReportItem) -> Unit)? = null,  private val onNavigateToChat: ((repId: Int, userType: String) -> Unit)? = null, private val onEmbedLinkClick: ((EmbedTeaserUi, String) -> Unit)? = null) : ListAdapter<LobbyUiItem, RecyclerView.ViewHolder>(DiffCallbackNew) {
    // View type ids only need to be unique, not ordered or contiguous. 999 is the fallback for
    // unmatched items, and a new item class needs a new id here plus matching branches in all
    // three dispatch methods.
    companion object {
        private const val VT_OPINION_ROUND_TEASER_MAIN = 2
        private const val VT_ADVERTISING_TEASER = 3
        private const val VT_BANNER_AD = 4
        private const val VT_COMPONENT_TITLE = 5
        private const val VT_FIRST_REPORT = 6
        private const val VT_SHORTS_COMPONENT = 7
        private const val VT_OUTBRAIN_ITEM_BIG = 8
        private const val VT_OUTBRAIN_ITEM_SMALL = 9
        private const val VT_REGULAR_TEASER_BIG = 10
        private const val VT_UNKNOWN = 999
        private const val VT_REGULAR_TEASER = 1
        private const val VT_REGULAR_TEASER_I = 11
        private const val VT_ADVERTISING_TEASER_I = 14
        private const val VT_EMBED_TEASER = 15
        private const val VT_CHAT_COMPONENT = 12
        private const val VT_MAIN_ITEM_NEWS = 0
        private const val VT_OPINION_ROUND_TEASER = 13
        private const val VT_SPACER = 16
        private const val VT_AUDIO_TEASER = 17
    }

    // Holders that take the zoom read it only while binding, so a full rebind is needed to apply a
    // new size. The equality check skips that rebind: calling setZoom(1.2f) twice redraws the list
    // only once.
    fun setZoom(zoom: Float) {
        if (zoom == fontZoom) return
        fontZoom = zoom
        notifyDataSetChanged()
    }

    // A Kotlin when takes its first matching branch, so if one of these classes extends another,
    // reordering the branches changes the chosen type. One item class splits into two types by its
    // isBig flag, and any unmatched item falls to VT_UNKNOWN.
    override fun getItemViewType(position: Int): Int = when (getItem(position)) {
        is MainItemNewsUi -> VT_MAIN_ITEM_NEWS
        is RegularTeaserUi -> VT_REGULAR_TEASER
        is RegularTeaserIUi -> VT_REGULAR_TEASER_I
        is OpinionRoundTeaserMainUi -> VT_OPINION_ROUND_TEASER_MAIN
        is OpinionRoundTeaserUi -> VT_OPINION_ROUND_TEASER
        is AdvertisingTeaserIUi -> VT_ADVERTISING_TEASER_I
        is AdvertisingTeaserUi -> VT_ADVERTISING_TEASER
        is BannerAdUi -> VT_BANNER_AD
        is ComponentTitleUi -> VT_COMPONENT_TITLE
        is FirstReportUi -> VT_FIRST_REPORT
        is ShortsComponentUi -> VT_SHORTS_COMPONENT
        is RegularTeaserBigUi -> VT_REGULAR_TEASER_BIG
        is EmbedTeaserUi -> VT_EMBED_TEASER
        is ChatComponentUi -> VT_CHAT_COMPONENT
        is OutbrainItemUi -> if ((getItem(position) as OutbrainItemUi).isBig) VT_OUTBRAIN_ITEM_BIG else VT_OUTBRAIN_ITEM_SMALL
        is SpacerUi -> VT_SPACER
        is AudioTeaserUi -> VT_AUDIO_TEASER
        else -> VT_UNKNOWN
    }

    // A single inflater from the parent's context keeps the parent's theme. Every layout is
    // inflated with attachToRoot false, because RecyclerView attaches rows itself. Some view types
    // share a binding class but get different holders, and the shorts and spacer holders take a
    // raw View rather than a binding.
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        return when (viewType) {
            VT_MAIN_ITEM_NEWS ->  MainItemNewsVH(ItemMainItemNewsBinding.inflate(inflater, parent, false))
            VT_REGULAR_TEASER -> RegularTeaserVH(ItemRegularTeaserBinding.inflate(inflater, parent, false))
            VT_REGULAR_TEASER_I -> RegularTeaserIItemVH(TeaserRegularSmallBinding.inflate(inflater, parent, false))
            VT_OPINION_ROUND_TEASER_MAIN -> OpinionRoundTeaserVH(ItemOpinionRoundTeaserBinding.inflate(inflater, parent, false))
            VT_OPINION_ROUND_TEASER -> OpinionRoundTeaserSmallVH(TeaserRegularSmallRoundBinding.inflate(inflater, parent, false))
            VT_ADVERTISING_TEASER_I -> AdvertisingTeaserIItemVH(TeaserAdvertisingItemBinding.inflate(inflater, parent, false))
            VT_ADVERTISING_TEASER -> AdvertisingTeaserVH(ItemAdvertisingTeaserBinding.inflate(inflater, parent, false))
            VT_BANNER_AD -> BannerAdVH(ItemBannerAdBinding.inflate(inflater, parent, false))
            VT_COMPONENT_TITLE -> ComponentTitleVH(TeaserSectionVerticalBinding.inflate(inflater, parent, false))
            VT_FIRST_REPORT -> FirstReportVH(TeaserFirstReportBinding.inflate(inflater, parent, false))
            VT_SHORTS_COMPONENT -> ShortsComponentVH(inflater.inflate(R.layout.lobby_shorts_component_section, parent, false))
            VT_OUTBRAIN_ITEM_BIG -> OutbrainBigItemVH(TeaserRegularBigOverTextBinding.inflate(inflater, parent, false))
            VT_OUTBRAIN_ITEM_SMALL -> OutbrainSmallItemVH(TeaserRegularSmallBinding.inflate(inflater, parent, false))
            VT_REGULAR_TEASER_BIG -> RegularTeaserBigItemVH(TeaserRegularBigOverTextBinding.inflate(inflater,parent,false))
            // The embed holder receives this adapter, the same instance releaseEmbedWebViews later
            // passes to EmbedWebViewCache.releaseOwner, and may receive a null link callback.
            VT_EMBED_TEASER -> EmbedTeaserVH(TeaserEmbedBinding.inflate(inflater, parent, false),
                this,
                onEmbedLinkClick,
            )
            VT_CHAT_COMPONENT -> ChatComponentVH(LobbyChatSectionBinding.inflate(inflater, parent, false))
            VT_SPACER -> SpacerVH(inflater.inflate(R.layout.item_spacer, parent, false))
            VT_AUDIO_TEASER -> AudioTeaserVH(TeaserMainItemRegularAudioBinding.inflate(inflater, parent, false))
            else -> object : RecyclerView.ViewHolder(inflater.inflate(android.R.layout.simple_list_item_1, parent, false)) {}
        }
    }

    // Each cast depends on the view type mapping above: if an item's type and holder disagree, the
    // cast throws ClassCastException. Nullable callbacks are wrapped in lambdas that use ?.invoke,
    // so holders always get non-null functions. A missing getScrollPosition makes the shorts row
    // start at 0, and a missing save or click callback does nothing.
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        when (val item = getItem(position)) {
            is MainItemNewsUi -> (holder as MainItemNewsVH).bind(item,fontZoom, onItemClick, onLinkedItemClick) { onFullScreenVideoClick?.invoke(item) }
            is RegularTeaserUi -> (holder as RegularTeaserVH).bind(item, fontZoom, onItemClick)
            is RegularTeaserIUi -> (holder as RegularTeaserIItemVH).bind(item, fontZoom, onItemClick)
            is OpinionRoundTeaserMainUi -> (holder as OpinionRoundTeaserVH).bind(item, fontZoom, onItemClick)
            is OpinionRoundTeaserUi -> (holder as OpinionRoundTeaserSmallVH).bind(item, fontZoom, onItemClick)
            is AdvertisingTeaserIUi -> (holder as AdvertisingTeaserIItemVH).bind(item, fontZoom, onItemClick)
            is AdvertisingTeaserUi -> (holder as AdvertisingTeaserVH).bind(item, fontZoom, onItemClick)
            is BannerAdUi ->
                bannerAdManager?.let {
                    // The holder is bound with the non-null manager from let, so this block runs
                    // only when a manager was supplied.
                    val vhAd = (holder as BannerAdVH)
                    vhAd.bind(item, it)
                    // On a rebind of a visible row, such as after setZoom, the view is already
                    // attached and onViewAttachedToWindow will not fire again. Calling onAttach
                    // here keeps the ad attached in that case.
                    if (holder.itemView.isAttachedToWindow) {
                        vhAd.onAttach()
                    }
                }
            is ComponentTitleUi -> (holder as ComponentTitleVH).bind(item,fontZoom, onItemClick)
            is FirstReportUi -> (holder as FirstReportVH).bind(item)
            is ShortsComponentUi -> (holder as ShortsComponentVH).bind(
                item,
                { id -> getScrollPosition?.invoke(id) ?: 0 },
                { id, adapterPos -> saveScrollPosition?.invoke(id, adapterPos) },
                { short, list -> onShortClicked?.invoke(short, list) },
            )
            is RegularTeaserBigUi -> (holder as RegularTeaserBigItemVH).bind(item,fontZoom,onItemClick)
            is EmbedTeaserUi -> (holder as EmbedTeaserVH).bind(item)
            is ChatComponentUi -> (holder as ChatComponentVH).bind(item, { chatItem -> onChatItemClick?.invoke(chatItem) }, { repId, partner ->onNavigateToChat?.invoke(repId, partner)})
            is OutbrainItemUi -> when (holder) { is OutbrainBigItemVH -> holder.bind(item, fontZoom, onItemClick); else -> (holder as OutbrainSmallItemVH).bind(item,fontZoom, onItemClick) }
            is AudioTeaserUi -> (holder as AudioTeaserVH).bind(item, onItemClick)
            else -> Unit
        }
    }

    // Pairs with onViewAttachedToWindow's counterpart below: banner holders get onAttach each time
    // their row enters the window, including rows shown again from the cache without a rebind.
    override fun onViewAttachedToWindow(holder: RecyclerView.ViewHolder) {
        super.onViewAttachedToWindow(holder)
        if (holder is BannerAdVH) holder.onAttach()
    }

    // A detached view can be reattached without being rebound, so the banner is only detached
    // here, not recycled.
    override fun onViewDetachedFromWindow(holder: RecyclerView.ViewHolder) {
        super.onViewDetachedFromWindow(holder)
        if (holder is BannerAdVH) holder.onDetach()
        // When the shorts row scrolls off screen it is told to stop its videos, with the scroll
        // report type.
        if (holder is ShortsComponentVH) holder.stopOtherVideos(-1, ShortsSliderReportType.SCROLL)
    }

    // Runs once a holder's row is handed back for reuse, so each holder type releases what it held
    // for its old item before being bound to a different one. This covers the banner, audio and
    // embed holders' recycle and the chat holder's observer.
    override fun onViewRecycled(holder: RecyclerView.ViewHolder) {
        super.onViewRecycled(holder)
        if (holder is BannerAdVH) holder.recycle()
        if (holder is ChatComponentVH) { holder.removeObserver()  }
        if (holder is AudioTeaserVH) holder.recycle()
        if (holder is EmbedTeaserVH) holder.recycle()
    }

    /** Releases the embed WebViews cached for this adapter. */
    fun releaseEmbedWebViews() {
        // Cached embed WebViews are keyed by the owning adapter instance, so only the entries for
        // this adapter are released.
        EmbedWebViewCache.releaseOwner(this)
    }
}
