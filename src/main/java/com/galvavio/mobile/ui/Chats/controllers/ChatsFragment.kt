/*
 * Fills a list from the messages ChatManager already holds, redraws whenever ChatItemsArray
 * announces one more, and then asks ChatManager to fetch. An activity-scoped ChatsViewModel
 * carries the topic id, the topic's tab position and a saved scroll position per tab across view
 * rebuilds. View references live only from onCreateView to onDestroyView. There the queued redraw
 * is dropped and the topic is marked off screen.
 */
package com.galvavio.mobile.ui.Chats.controllers

import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.activityViewModels
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.galvavio.mobile.ui.Chats.models.ChatReportItem
import com.galvavio.mobile.ui.MainActivity
import com.galvavio.mobile.ui.R
import com.galvavio.mobile.ui.customViews.CustomFragment
import com.galvavio.mobile.ui.databinding.ChatMediaTabItemBinding
import com.galvavio.mobile.ui.databinding.ChatReplyMediaTabItemBinding
import com.galvavio.mobile.ui.databinding.ChatSectionHeaderBinding
import com.galvavio.mobile.ui.databinding.ChatSnackbarMessageTooOldBinding
import com.galvavio.mobile.ui.lobby.models.items.Item
import com.galvavio.mobile.ui.routing.RoutingManager

/**
 * The reporters-chat tab: the messages of one topic (arg "goToTopicId", else the last one shown),
 * newest first, from ChatManager. A message that replies to another shows the reply too. The
 * message a lobby chat box was tapped on (arg "messageId") is scrolled to, or, when it is no longer
 * held, a "message too old" bar is shown. A tap on a message's media opens it through
 * RoutingManager.
 */
class ChatsFragment : CustomFragment() {

    /**
     * Shared with the activity, so topic and scroll state outlive this view.
     */
    private val chatsViewModel: ChatsViewModel by activityViewModels()
    private var list: RecyclerView? = null
    private var headerBinding: ChatSectionHeaderBinding? = null
    private var tooOldBinding: ChatSnackbarMessageTooOldBinding? = null
    private val adapter = MessagesAdapter()
    /**
     * 0 means there is no message to jump to; getLong gives 0 for a missing key.
     */
    private var messageId = 0L
    // Messages arrive one by one in a single answer; the list is redrawn once after them.
    private val refresh = Runnable { showMessages() }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            setTabId(it.getInt("id"))
            // getInt gives 0 for a missing key, so 0 keeps the topic the view model already holds.
            if (it.getInt("goToTopicId") != 0) chatsViewModel.goToTopicId = it.getInt("goToTopicId")
            messageId = it.getLong("messageId")
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.fragment_chats, container, false)
        // The bindings wrap views already in fragment_chats instead of inflating new ones.
        headerBinding = ChatSectionHeaderBinding.bind(view.findViewById(R.id.chats_header))
        tooOldBinding = ChatSnackbarMessageTooOldBinding.bind(view.findViewById(R.id.chats_message_too_old))
        list = view.findViewById(R.id.chats_list)
        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The !! hold because onCreateView set these just before.
        applyStatusBarPadding(headerBinding!!.root)
        headerBinding!!.headerSectionText.text = getString(R.string.tab_chat)
        // Closing only hides the bar; a later showMessages may show it again.
        tooOldBinding!!.closeMessage.setOnClickListener { tooOldBinding?.root?.visibility = View.GONE }
        list!!.layoutManager = LinearLayoutManager(context)
        list!!.adapter = adapter
        list!!.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                // Saves only once scrolling stops, under the current topic's tab position.
                if (newState != RecyclerView.SCROLL_STATE_IDLE) return
                val manager = recyclerView.layoutManager as LinearLayoutManager
                val first = manager.findFirstVisibleItemPosition()
                // The offset is the top of the first visible row, negative when that row is partly
                // scrolled off: -40 is restored as (first, -40). With no view for that row it is
                // 0.
                val offset = manager.findViewByPosition(first)?.top ?: 0
                chatsViewModel.saveScrollPosition(chatsViewModel.currentTabPosition, first, offset)
            }
        })

        val chatManager = ChatManager.getInstance()
        chatManager.chatItemsArray.getNewItemObservation().observe(viewLifecycleOwner) {
            // Dropping the queued redraw before posting keeps at most one queued, so a burst of
            // arrivals ends in a single showMessages.
            list?.removeCallbacks(refresh)
            list?.post(refresh)
        }
        // The topic is marked on screen before the first draw and before the fetch.
        chatManager.setChatOnScreen(true, chatsViewModel.goToTopicId)
        // Draws what is already held, so the list is not empty while the fetch runs.
        showMessages()
        chatManager.fetch(context)
    }

    private fun showMessages() {
        val chatManager = ChatManager.getInstance()
        val topicId = chatsViewModel.goToTopicId
        // This is -1 when the topic is not among the loaded topics; then the tab position and
        // header colour stay as they were.
        val topicIndex = chatManager.chatTopics.indexOfFirst { it.topicId == topicId }
        if (topicIndex >= 0) {
            chatsViewModel.currentTabPosition = topicIndex
            val color = chatManager.chatTopics[topicIndex].color
            // The colour is stored without '#', so "1E88E5" is parsed as "#1E88E5".
            if (color.isNotEmpty()) headerBinding?.headerSectionText?.setTextColor(Color.parseColor("#$color"))
        }
        // true asks for every message of the topic, not the few a lobby box shows.
        adapter.items = chatManager.chatItemsArray.getChatItems(true, topicId)
        // The whole list is rebound because the new list may differ anywhere.
        adapter.notifyDataSetChanged()
        // With no messages there is nothing to scroll; a later redraw handles the target once
        // messages arrive.
        if (adapter.items.isEmpty()) return

        val manager = list?.layoutManager as? LinearLayoutManager ?: return
        // When shouldHandleMessage says no, the tab's saved position is used instead.
        if (messageId != 0L && chatsViewModel.shouldHandleMessage(messageId)) {
            val index = adapter.items.indexOfFirst { it.messageID == messageId }
            // Offset 0 puts the target message's row at the top.
            if (index >= 0) manager.scrollToPositionWithOffset(index, 0)
            else tooOldBinding?.root?.visibility = View.VISIBLE
        } else {
            // With no saved position the list is not scrolled.
            chatsViewModel.getScrollPosition(chatsViewModel.currentTabPosition)?.let {
                manager.scrollToPositionWithOffset(it.first, it.second)
            }
        }
    }

    override fun onResume() {
        super.onResume()
        // The page name is reporters_chat_topic with the topic id filled in.
        coreViewModel?.getCustomPage(
            getString(R.string.reporters_chat_topic, chatsViewModel.goToTopicId.toString()),
            shouldReportIsRefreshed, false, reportIsInterstitial
        )
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Drops a queued redraw before the list reference goes.
        list?.removeCallbacks(refresh)
        ChatManager.getInstance().setChatOnScreen(false, chatsViewModel.goToTopicId)
        // The views are released; the observer already stops with viewLifecycleOwner.
        list = null
        headerBinding = null
        tooOldBinding = null
    }

    private fun openMedia(message: ChatReportItem) {
        // Only the first media opens; a message without media does nothing.
        if (message.numberOfMedias == 0) return
        val media = message.getChatMedia(0)
        // RoutingManager takes an Item, so the media link goes in as its clickUrl.
        val item = Item().apply { clickUrl = media.link1 }
        // When the activity is not a MainActivity, null is passed.
        RoutingManager.goToNextScreen(item, tabId, activity as? MainActivity)
    }

    /** A message row, or a reply row when the message replies to another. */
    private inner class MessagesAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
        var items: List<ChatReportItem> = emptyList()

        inner class MessageVH(val binding: ChatMediaTabItemBinding) : RecyclerView.ViewHolder(binding.root)
        inner class ReplyVH(val binding: ChatReplyMediaTabItemBinding) : RecyclerView.ViewHolder(binding.root)

        override fun getItemCount(): Int = items.size

        /**
         * 1 picks the reply layout and 0 the plain one; onCreateViewHolder uses the same numbers.
         */
        override fun getItemViewType(position: Int): Int = if (items[position].reply != null) 1 else 0

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            val inflater = LayoutInflater.from(parent.context)
            return if (viewType == 1) ReplyVH(ChatReplyMediaTabItemBinding.inflate(inflater, parent, false))
            else MessageVH(ChatMediaTabItemBinding.inflate(inflater, parent, false))
        }

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            val message = items[position]
            when (holder) {
                is MessageVH -> with(holder.binding) {
                    // play is the video mark of the plain row, and imgVideo is the one in the
                    // reply row.
                    bindMessage(message, reporter, time, content, reporterImage, media, play)
                }
                is ReplyVH -> with(holder.binding) {
                    bindMessage(message, reporter, time, content, reporterImage, media, imgVideo)
                    // reply is non-null here, since getItemViewType picks this row only for
                    // messages that have one.
                    reporterReply.text = message.reply.name
                    contentReply.text = message.reply.messageContent
                }
            }
        }

        // The message and its first media: a video shows its thumbnail under a play mark, a
        // picture itself; a tap opens it.
        private fun bindMessage(message: ChatReportItem, reporter: TextView, time: TextView, content: TextView,
                                reporterImage: ImageView, media: ImageView, videoMark: View) {
            reporter.text = message.name
            time.text = message.time
            content.text = message.messageContent
            loadImage(reporterImage, message.reporterImage)
            val hasMedia = message.numberOfMedias > 0
            // Type 2 on the first media marks a video.
            val isVideo = hasMedia && message.getChatMedia(0).mediaTypeId == 2
            media.visibility = if (hasMedia) View.VISIBLE else View.GONE
            // Both visibilities are set on each bind because rows are reused for other messages.
            videoMark.visibility = if (isVideo) View.VISIBLE else View.GONE
            if (hasMedia) loadImage(media, if (isVideo) message.getChatMedia(0).thumbnail else message.getChatMedia(0).link1)
            // Set even when the media view is hidden; openMedia ignores messages without media.
            media.setOnClickListener { openMedia(message) }
        }

        private fun loadImage(view: ImageView, url: String) {
            // An empty url cancels any pending load and clears the old picture, so a reused row
            // shows nothing of the previous message.
            if (url.isNotEmpty()) Glide.with(view).load(url).into(view)
            else {
                Glide.with(view).clear(view)
                view.setImageDrawable(null)
            }
        }
    }
}
