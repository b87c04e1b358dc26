/*
 * Shows an audio teaser row whose play/pause button drives the shared AudioPlayerManager. bind
 * keeps the current item, removes the row's old player callback through recycle and registers a
 * new one, so the row has at most one listener at a time. The button pauses whatever is playing,
 * resumes this item if it is the loaded one, or else builds a new KsPlayItem and plays it. When
 * the player reports ready, only the row whose URL is the loaded item starts AudioPlayerService in
 * the foreground. All icon changes are posted to the root view.
 */
package com.galvavio.mobile.ui.lobby.models.viewholders

import android.content.Intent
import android.view.View
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.galvavio.mobile.ui.R
import com.galvavio.mobile.ui.databinding.TeaserMainItemRegularAudioBinding
import com.galvavio.mobile.ui.helpers.AudioPlayerService
import com.galvavio.mobile.ui.lobby.models.ui.AudioTeaserUi
import com.galvavio.mobile.ui.lobby.models.ui.ClickableLobbyItem
import com.jalnovan.kscore.ksmeasurements.helpers.PlayerState
import com.jalnovan.kscore.ksplayer.AudioPlayerManager
import com.jalnovan.kscore.ksplayer.helpers.ItemType
import com.jalnovan.kscore.ksplayer.model.KsPlayItem
import org.json.JSONObject

class AudioTeaserVH(
    private val binding: TeaserMainItemRegularAudioBinding
) : RecyclerView.ViewHolder(binding.root) {

    /**
     * Holds the listener this row has registered, so recycle can remove it. It is null when no
     * listener is registered.
     */
    private var activeCallback: AudioPlayerManager.AudioPlayerCallback? = null
    /**
     * playAudio and the callbacks read this field instead of capturing the item, so a reused row
     * acts on the item bound now.
     */
    private var currentItem: AudioTeaserUi? = null

    fun bind(item: AudioTeaserUi, onItemClick: (ClickableLobbyItem) -> Unit) {

        currentItem = item

        binding.tvTitle.text = item.title
        binding.tvSubtitle.visibility = if (item.subtitle.isNullOrEmpty()) View.GONE else View.VISIBLE
        binding.tvSubtitle.text = item.subtitle

        // Removing before adding matters. Without it, each rebind would add another listener to
        // the shared manager, and old listeners would keep changing this row's icon.
        recycle()
        registerCallback()

        val playerManager = AudioPlayerManager.getInstance(binding.root.context)
        // A null audioUrl counts as not playing.
        val isCurrentlyPlaying =
            item.audioUrl?.let { playerManager.isPlayingItem(it) } ?: false

        updatePlayPauseIcon(isCurrentlyPlaying)

        binding.btnPlayPause.setOnClickListener {
            playAudio()
        }

        binding.root.setOnClickListener {
            onItemClick(item)
        }
    }

    private fun playAudio() {

        val item = currentItem ?: return

        val playerManager =
            AudioPlayerManager.getInstance(binding.root.context)

        // isPlaying is the player's overall state, not this item's. A tap on any row while audio
        // plays pauses it, and that row then shows the play icon.
        if (playerManager.isPlaying) {

            playerManager.pause(AudioPlayerManager.PauseReason.USER)

            binding.root.post {
                updatePlayPauseIcon(false)
            }

            return
        }

        // If this row's URL is the item already loaded in the player, a tap resumes it instead of
        // starting it again.
        if (item.audioUrl != null &&
            playerManager.isPlayingItem(item.audioUrl)
        ) {

            playerManager.resume()

        } else {

            // The new item starts at once and unmuted. A null or malformed domoPlayJson yields an
            // empty JSONObject, and a null subtitle becomes an empty string.
            val ksPlayItem = KsPlayItem().apply {
                item.audioUrl?.let { url = it }
                itemType = ItemType.AUDIO
                mute = false
                playWhenReady = true
                playerState = PlayerState.teaser
                domoPlay = item.domoPlayJson?.let {
                    try { JSONObject(it) } catch (e: Exception) { JSONObject() }
                } ?: JSONObject()

                title = item.title
                subtitle = item.subtitle ?: ""
            }

            playerManager.play(
                ksPlayItem,
                item.imageUrl
            )
        }

        // The pause icon is shown at once. The player callbacks later correct it if playback fails
        // or stops.
        binding.root.post {
            updatePlayPauseIcon(true)
        }
    }

    private fun registerCallback() {

        val playerManager =
            AudioPlayerManager.getInstance(binding.root.context)

        val newCallback = object : AudioPlayerManager.AudioPlayerCallback {

            // Every registered row receives onReady. Each row sets its own icon by checking
            // whether its own URL is the loaded item.
            override fun onReady() {

                binding.root.post {
                    updatePlayPauseIcon(currentItem?.audioUrl?.let { playerManager.isPlayingItem(it) } ?: false)
                }
                // Only the row whose item became ready starts the service.
                if (currentItem?.audioUrl?.let { playerManager.isPlayingItem(it) } != true) return

                val intent = Intent(
                    binding.root.context,
                    AudioPlayerService::class.java
                )

                // ContextCompat picks the right way to start the service for the device's Android
                // version.
                ContextCompat.startForegroundService(
                    binding.root.context,
                    intent
                )
            }

            override fun onPlaybackChanged(isPlaying: Boolean) {

                binding.root.post {
                    // The pause icon appears only when the player is playing and the loaded item
                    // is this row's, so every other row keeps the play icon.
                    updatePlayPauseIcon(isPlaying && currentItem?.audioUrl?.let { playerManager.isPlayingItem(it) } == true)
                }
            }

            // An error and the end of playback both reset the row to the play icon.
            override fun onError(messageType: Int) {

                binding.root.post {
                    updatePlayPauseIcon(false)
                }
            }

            override fun onFinished() {

                binding.root.post {
                    updatePlayPauseIcon(false)
                }
            }
        }

        playerManager.addCallback(newCallback)

        activeCallback = newCallback
    }

    /**
     * This method does nothing when no listener is registered, so calling it again, for example
     * from bind, has no effect.
     */
    fun recycle() {

        activeCallback?.let {

            AudioPlayerManager
                .getInstance(binding.root.context)
                .removeCallback(it)

            activeCallback = null
        }
    }

    private fun updatePlayPauseIcon(isPlaying: Boolean) {

        val iconRes =
            if (isPlaying)
                R.drawable.ic_pause_circle_fill
            else
                R.drawable.ic_play_circle_fill

        binding.btnPlayPause.setImageResource(iconRes)
    }
}
