package com.galvavio.mobile.ui.feed

import android.util.Log
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.lifecycle.MutableLiveData
import com.galvavio.mobile.ui.databinding.FeedAdItemBinding
import com.galvavio.mobile.ui.databinding.FeedItemBinding
import com.jalnovan.kscore.feed.view.BaseFeedAdapter
import com.jalnovan.kscore.feed.view.BaseFeedVH
import com.jalnovan.kscore.helpers.BaseFeedCallBacks

/**
 * One isMute instance is passed to every holder the adapter creates, so muting one item mutes all
 * of them.
 */
class FeedAdapter(val isMute: MutableLiveData<Boolean>, val isAutoSwipeEnabled: Boolean, _callBacks: BaseFeedCallBacks) : BaseFeedAdapter(_callBacks)
{
    /**
     * Creates a new ViewHolder for the given view type.
     *
     * @param parent The ViewGroup into which the new View will be added.
     * @param viewType The view type of the new View.
     * @return A new ViewHolder that holds a View of the given view type.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseFeedVH<*> {
        Log.d("creation", "onCreateViewHolder: type = $viewType")
        // Every view type except ITEM_TYPE_AD gets FeedItemVH. FeedAdItemVH casts its item to
        // AdFeedItem, so only ad items may use ITEM_TYPE_AD.
        return when (viewType) {
                ITEM_TYPE_AD-> {

                    Log.d("onCreateViewHolder", "onCreateViewHolder: $ITEM_TYPE_AD fvnkrdsld;fgvfb ")

                    val binding = FeedAdItemBinding.inflate(LayoutInflater.from(parent.context), parent, false)
                    FeedAdItemVH(binding, isMute,isAutoSwipeEnabled, callBacks)
                }
                else -> {
                    val binding = FeedItemBinding.inflate(LayoutInflater.from(parent.context), parent, false)
                    FeedItemVH(binding, isMute,isAutoSwipeEnabled, callBacks)
                }
        }
    }
}
