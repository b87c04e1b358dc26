/*
 * Shows a list of BaseFeedItem entries in a RecyclerView, with ListAdapter diffing each new list
 * through DiffCallBack. The item's class picks the view type, and the view type picks an ad or
 * video holder; both holders share callBacks. Holders get bind, attach, detach and recycle events
 * passed through. A one-shot ListChangeListener can ride along with one submission and runs once
 * that list becomes current.
 */
package com.jalnovan.kscore.feed.view

import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import com.jalnovan.kscore.databinding.BaseFeedItemBinding
import com.jalnovan.kscore.feed.model.AdFeedItem
import com.jalnovan.kscore.feed.model.BaseFeedItem
import com.jalnovan.kscore.feed.model.FeedItem
import com.jalnovan.kscore.helpers.BaseFeedCallBacks
import com.jalnovan.kscore.helpers.ListChangeListener

open class BaseFeedAdapter(val callBacks : BaseFeedCallBacks) : ListAdapter<BaseFeedItem, BaseFeedVH<*>>(DiffCallBack()) {

    companion object {
        val ITEM_TYPE_FEED = 0
        val ITEM_TYPE_AD = 1
        val ITEM_TYPE_FLASH = 2
        val ITEM_TYPE_NEWS = 3
        val ITEM_TYPE_STATIC_AD = 4
    }

    /**
     * Pending one-shot listener from the latest submitListWithCallback call, cleared after it
     * runs.
     */
    private var listChangeListener: ListChangeListener? = null

    init {
        // Stable ids keep holders matched to items across updates, with publishDate serving as
        // each item's key.
        setHasStableIds(true)
    }

    override fun getItemId(position: Int): Long {
        return currentList[position].publishDate
    }

    /**
     * Only AdFeedItem gives ITEM_TYPE_AD; every other item falls back to ITEM_TYPE_FEED.
     */
    override fun getItemViewType(position: Int): Int {
        return when (currentList[position]) {
            is AdFeedItem -> ITEM_TYPE_AD
            else -> ITEM_TYPE_FEED
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseFeedVH<*> {
        Log.d("creation", "onCreateViewHolder: type = $viewType")
        // Both branches inflate the same layout, so the view type only chooses the holder class.
        return if (viewType == ITEM_TYPE_AD) {
            val view: View = BaseFeedItemBinding.inflate(LayoutInflater.from(parent.context), parent, false).root
            BaseAdFeedVH(view, callBacks)
        }else{
            val view: View = BaseFeedItemBinding.inflate(LayoutInflater.from(parent.context), parent, false).root
            BaseVideoFeedVH(view, callBacks)
        }
    }

    override fun onBindViewHolder(holder: BaseFeedVH<*>, position: Int) {
        val item = getItem(position)
        holder.bind(item)
    }

    override fun onViewAttachedToWindow(holder: BaseFeedVH<*>) {
        Log.d("multi", "onViewAttachedToWindow: ")
        super.onViewAttachedToWindow(holder)
        holder.onAttach()
    }

    override fun onViewDetachedFromWindow(holder: BaseFeedVH<*>) {
        holder.onDetach()
        super.onViewDetachedFromWindow(holder)
    }

    override fun onViewRecycled(holder: BaseFeedVH<*>) {
        holder.onRecycled()
        super.onViewRecycled(holder)
    }

    fun submitListWithCallback(list: List<BaseFeedItem>?, callback: ListChangeListener) {
        listChangeListener = callback
        submitList(list) {
            // If onCurrentListChanged already ran and cleared the field, this check stops a second
            // call. It also skips a listener that a later submission has replaced.
            if (listChangeListener === callback) {
                listChangeListener = null
                callback.onCurrentListChanged()
            }
        }
    }

    override fun onCurrentListChanged(previousList: List<BaseFeedItem>, currentList: List<BaseFeedItem>) {
        Log.d("checkDiff", "onCurrentListChanged")
        listChangeListener?.onCurrentListChanged()
        listChangeListener = null
        super.onCurrentListChanged(previousList, currentList)
    }


    private class DiffCallBack : DiffUtil.ItemCallback<BaseFeedItem>() {

        /**
         * Identity rests on vcmId alone, so a changed vcmId counts as a removal plus an insertion.
         */
        override fun areItemsTheSame(oldItem: BaseFeedItem, newItem: BaseFeedItem): Boolean {
            return oldItem.vcmId == newItem.vcmId
        }

        override fun areContentsTheSame(oldItem: BaseFeedItem, newItem: BaseFeedItem): Boolean {
            if(oldItem is FeedItem && newItem is FeedItem){
               return oldItem == newItem
            }

            if(oldItem is AdFeedItem && newItem is AdFeedItem){
                return oldItem == newItem
            }

            // Items of different subclasses never count as equal, so a type change rebinds the
            // row.
            return false

        }
    }
}
