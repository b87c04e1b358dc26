/*
 * Adapter for the message list of a lobby chat box. It keeps a reference to the list it was given,
 * which customNotifyDataSetChanged replaces whole. Each bind fills the row's reporter, time and
 * text, loads the reporter image and the first media through Glide, and sets a click listener that
 * passes that row's message.
 */
package com.galvavio.mobile.ui.lobby.models.sections

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.galvavio.mobile.ui.Chats.models.ChatReportItem
import com.galvavio.mobile.ui.databinding.ChatMediaTabItemBinding

/**
 * The rows of a lobby reporters-chat box: reporter (in the topic colour), time, text and the first
 * media; a tap hands the message to onItemClick.
 */
class CustomLobbyChatAdapter(
    private val context: Context,
    private var items: ArrayList<ChatReportItem>,
    private val topicId: Int,
    private val color: Int,
    private val onItemClick: (ChatReportItem) -> Unit
) : RecyclerView.Adapter<CustomLobbyChatAdapter.ChatItemVH>() {

    class ChatItemVH(val binding: ChatMediaTabItemBinding) : RecyclerView.ViewHolder(binding.root)

    fun customNotifyDataSetChanged(newItems: ArrayList<ChatReportItem>) {
        items = newItems
        /**
         * There is no diffing, so every visible row rebinds.
         */
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int = items.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ChatItemVH =
        ChatItemVH(ChatMediaTabItemBinding.inflate(LayoutInflater.from(context), parent, false))

    override fun onBindViewHolder(holder: ChatItemVH, position: Int) {
        val item = items[position]
        val binding = holder.binding
        binding.reporter.text = item.name
        binding.reporter.setTextColor(color)
        binding.time.text = item.time
        binding.content.text = item.messageContent
        // Without the clear, a recycled row could keep showing the previous message's reporter
        // image.
        if (item.reporterImage.isNotEmpty()) {
            Glide.with(binding.reporterImage).load(item.reporterImage).into(binding.reporterImage)
        } else {
            Glide.with(binding.reporterImage).clear(binding.reporterImage)
        }
        // Only the first media is shown, even when a message has several. With none, both the
        // media and the play mark are hidden.
        if (item.numberOfMedias > 0) {
            val media = item.getChatMedia(0)
            binding.media.visibility = View.VISIBLE
            // Media type 2 is a video: its thumbnail is shown with the play mark.
            val isVideo = media.mediaTypeId == 2
            binding.play.visibility = if (isVideo) View.VISIBLE else View.GONE
            // A video shows its thumbnail, and any other media type loads link1.
            Glide.with(binding.media).load(if (isVideo) media.thumbnail else media.link1).into(binding.media)
        } else {
            binding.media.visibility = View.GONE
            binding.play.visibility = View.GONE
        }
        // The listener is set again on every bind, so a recycled row passes its current message.
        binding.root.setOnClickListener { onItemClick(item) }
    }
}
