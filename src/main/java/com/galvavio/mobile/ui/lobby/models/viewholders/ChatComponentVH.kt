/*
 * Binds one lobby chat section to a ChatComponentUi, using the matching topic from the ChatManager
 * singleton as a fallback source for color, logo and background. bind styles the header and chat
 * button in one of three ways (gradient, solid color or bundled drawables), loads images with
 * Glide, and then fills the RecyclerView. The adapter is kept across binds unless the topic or its
 * color changes. bind calls removeObserver before registering a new observer and marking the topic
 * on screen, so each holder keeps at most one subscription and one on-screen flag. removeObserver
 * undoes both.
 */
package com.galvavio.mobile.ui.lobby.models.viewholders

import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.util.TypedValue
import android.view.View

import androidx.core.graphics.toColorInt
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.galvavio.mobile.ui.Chats.controllers.ChatManager
import com.galvavio.mobile.ui.Chats.models.ChatReportItem
import com.galvavio.mobile.ui.R
import com.galvavio.mobile.ui.databinding.LobbyChatSectionBinding
import com.galvavio.mobile.ui.lobby.models.sections.CustomLobbyChatAdapter
import com.galvavio.mobile.ui.lobby.models.ui.ChatComponentUi

class ChatComponentVH(private val binding: LobbyChatSectionBinding) :
    RecyclerView.ViewHolder(binding.root) {

    // Track registered observer for cleanup
    private var observer: Observer<ChatReportItem>? = null
    private var observedLifecycleOwner: LifecycleOwner? = null
    private var chatAdapter: CustomLobbyChatAdapter? = null
    /**
     * The value -1 means no topic is currently marked on screen by this holder, so removeObserver
     * skips the setChatOnScreen(false) call.
     */
    private var boundTopicId: Int = -1
    /**
     * adapterTopicId and adapterColor together decide whether the existing adapter can be reused.
     */
    private var adapterTopicId: Int = -1
    private var adapterColor: Int = 0

    fun bind(
        item: ChatComponentUi,
        onChatItemClick: (ChatReportItem) -> Unit,
        onNavigateToChat: (topicId: Int, source: String) -> Unit
    ) {
        val context = binding.root.context

        // Find the topic with the same topic id to get color and image fallbacks
        val topic = ChatManager.getInstance().chatTopics.find { topicItem ->
            topicItem.topicId == item.topicId
        }

        val headerTextBuilder = item.headerTitle

        // Apply dynamic backend colors or fallback to defaults
        val chatColorStr = item.primaryColor ?: topic?.color?.let { "#" + it } ?: "#AE0000"
        val chatColorInt = try {
            chatColorStr.toColorInt()
        } catch (_: Throwable) {
            Color.parseColor("#AE0000")
        }

        binding.chatHeaderText.text = headerTextBuilder

        // Apply Header Title color if provided
        item.headerTitleColor?.let {
            // An unparsable header color is ignored, so the text keeps whatever color it already
            // had.
            try { binding.chatHeaderText.setTextColor(it.toColorInt()) } catch (_: Throwable) {}
        }

        // Apply gradient/background colors for chat header and button
        val gradStart = item.gradientStartColor
        val gradEnd = item.gradientEndColor
        val bgColor = item.backgroundColor

        // A gradient needs both ends set. Otherwise a solid color is used, and with neither the
        // bundled drawables are used.
        if (!gradStart.isNullOrEmpty() && !gradEnd.isNullOrEmpty()) {
            // Gradient background
            try {
                val radiusPx = TypedValue.applyDimension(
                    TypedValue.COMPLEX_UNIT_DIP, 8f,
                    binding.root.context.resources.displayMetrics
                )
                // Both colors are parsed before any view is changed, so a bad string throws before
                // anything is applied and the views keep their previous styling. The colors are
                // passed as (end, start) with LEFT_RIGHT, so the end color is drawn on the left
                // edge.
                val endInt = gradEnd.toColorInt()
                val startInt = gradStart.toColorInt()
                // Apply to header background
                binding.chatHeaderBG.setImageDrawable(null)
                binding.chatHeaderBG.background = GradientDrawable(
                    GradientDrawable.Orientation.LEFT_RIGHT,
                    intArrayOf(endInt, startInt)
                )
                // Apply to chat icon button
                binding.chatButton.setImageDrawable(null)
                binding.chatButton.background = GradientDrawable(
                    GradientDrawable.Orientation.LEFT_RIGHT,
                    intArrayOf(endInt, startInt)
                ).apply { shape = GradientDrawable.RECTANGLE; cornerRadius = radiusPx }
            } catch (_: Throwable) {}
        } else if (!bgColor.isNullOrEmpty()) {
            // Solid background color
            try {
                val bgInt = bgColor.toColorInt()
                val radiusPx = TypedValue.applyDimension(
                    TypedValue.COMPLEX_UNIT_DIP, 8f,
                    binding.root.context.resources.displayMetrics
                )
                binding.chatHeaderBG.setImageDrawable(null)
                binding.chatHeaderBG.setBackgroundColor(bgInt)
                // Use GradientDrawable for the button so cornerRadius works
                binding.chatButton.setImageDrawable(null)
                binding.chatButton.background = GradientDrawable().apply {
                    shape = GradientDrawable.RECTANGLE
                    cornerRadius = radiusPx
                    setColor(bgInt)
                }
            } catch (_: Throwable) {}
        } else {
            // Fallback defaults
            binding.chatHeaderBG.setImageDrawable(null)
            binding.chatHeaderBG.setBackgroundResource(R.drawable.n12_bg_gradient_red)
            // The background is cleared so the image resource alone draws the button and no
            // earlier gradient shows behind it.
            binding.chatButton.background = null
            binding.chatButton.setImageResource(R.drawable.chat_button_background_red)
        }

        // Use component logo or fallback to topic icon
        val logoUrl = item.componentLogo?.takeIf { it.isNotEmpty() }
            ?: topic?.iconSelected
        if (!logoUrl.isNullOrEmpty()) {
            binding.chatHeaderLogo.visibility = View.VISIBLE
            Glide.with(binding.chatHeaderLogo)
                .load(logoUrl)
                .into(binding.chatHeaderLogo)
        } else {
            binding.chatHeaderLogo.visibility = View.GONE
        }

        // Right logo (default chat icon if not provided)
        val rightLogoUrl = item.componentRightLogo
        if (!rightLogoUrl.isNullOrEmpty()) {
            Glide.with(binding.chatIcon)
                .load(rightLogoUrl)
                .into(binding.chatIcon)
        } else {
            Glide.with(binding.chatIcon)
                .load(R.drawable.chat_logo)
                .into(binding.chatIcon)
        }

        // Background image
        val bgUrl = item.componentBackground?.takeIf { it.isNotEmpty() }
            ?: topic?.background
        if (!bgUrl.isNullOrEmpty()) {
            Glide.with(binding.chatBG).load(bgUrl).into(binding.chatBG)
        } else {
            // Clearing cancels any pending Glide load for this view, so a late result cannot
            // replace the pattern set next.
            Glide.with(binding.chatBG).clear(binding.chatBG)
            binding.chatBG.setImageResource(R.drawable.n12_pattern)
        }

        // Chat items
        val chatItemsArray = ChatManager.getInstance().chatItemsArray
        val chatItems = chatItemsArray.getChatItems(false, item.topicId) ?: ArrayList()

        // RecyclerView setup - set adapter once per topic and color, update data after
        binding.chatLobbyRecycler.layoutManager = LinearLayoutManager(context, RecyclerView.VERTICAL, true)
        // When the adapter is reused, only its item list is replaced. A new topic or a changed
        // color builds a fresh adapter.
        if (chatAdapter == null || adapterTopicId != item.topicId || adapterColor != chatColorInt) {
            // The adapter is built again only when the topic or its color changes; other binds
            // only replace the item list.
            adapterTopicId = item.topicId
            adapterColor = chatColorInt
            chatAdapter = CustomLobbyChatAdapter(context, chatItems, item.topicId, chatColorInt) { chatItem ->
                onChatItemClick(chatItem)
            }
            binding.chatLobbyRecycler.adapter = chatAdapter
        } else {
            chatAdapter?.customNotifyDataSetChanged(chatItems)
        }

        // Remove any existing observer before registering a new one
        removeObserver()

        // This is recorded after removeObserver, which has already cleared the previous topic's
        // on-screen flag.
        boundTopicId = item.topicId
        // The topic is marked on screen whether or not an observer can be registered below.
        ChatManager.getInstance().setChatOnScreen(true, item.topicId)

        // Register lifecycle-aware observer for new chat items
        if (context is LifecycleOwner) {
            observedLifecycleOwner = context
            // The emitted item is ignored. Each emission reloads the whole list for the topic
            // captured at bind time.
            observer = Observer { _: ChatReportItem ->
                chatAdapter?.let { adapter ->
                    val updatedItems = chatItemsArray.getChatItems(false, item.topicId) ?: ArrayList()
                    adapter.customNotifyDataSetChanged(updatedItems)
                }
            }
            val observerRef = observer!!
            chatItemsArray.getNewItemObservation().observe(context, observerRef)

            // Navigate to chat screen when chat button is tapped
            binding.chatButton.setOnClickListener {
                onNavigateToChat(item.topicId, "All_Messages")
            }
            // Also allow header text/logo taps to navigate
            binding.chatHeader.referencedIds.forEach { refId ->
                binding.root.findViewById<View>(refId)?.setOnClickListener {
                    onNavigateToChat(item.topicId, "Header")
                }
            }
        }
    }

    /**
     * Calling this twice is harmless, because the second call finds no observer and a boundTopicId
     * of -1.
     */
    fun removeObserver() {
        observer?.let {
            ChatManager.getInstance().chatItemsArray.getNewItemObservation().removeObserver(it)
        }
        observer = null
        observedLifecycleOwner = null
        if (boundTopicId != -1) {
            ChatManager.getInstance().setChatOnScreen(false, boundTopicId)
            boundTopicId = -1
        }
    }
}
