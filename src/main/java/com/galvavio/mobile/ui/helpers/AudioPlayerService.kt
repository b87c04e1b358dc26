package com.galvavio.mobile.ui.helpers

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.app.Service
import android.content.Intent
import android.graphics.BitmapFactory
import android.os.IBinder

import androidx.core.app.NotificationCompat
import androidx.media.app.NotificationCompat.MediaStyle

import com.galvavio.mobile.ui.R
import com.jalnovan.kscore.ksplayer.AudioPlayerManager

class AudioPlayerService : Service() {

    private lateinit var notificationManager: NotificationManager

    companion object {
        const val CHANNEL_ID = "audio_player_channel"
        const val NOTIFICATION_ID = 101
        const val ACTION_PAUSE = "ACTION_PAUSE"
        const val ACTION_RESUME = "ACTION_RESUME"
        const val ACTION_STOP = "ACTION_STOP"
    }

    override fun onBind(intent: Intent?): IBinder? {
        return null // We don't allow binding
    }

    /**
     * Handles commands from notification buttons (e.g., play/pause/stop) or when the service is first started.
     *
     * This method is called every time an `Intent` is sent to the service via `startService()`.
     * It checks the `action` attached to the `Intent` (if any) and performs a corresponding playback action,
     * such as resuming, pausing, or fully stopping the audio player.
     *
     * After processing the action:
     * - If the action is `ACTION_STOP`, the service stops itself and shuts down the audio player.
     * - In all other cases, a foreground notification is (re)rendered with the latest MediaSession state.
     */
    override fun onStartCommand(
        intent: Intent?,
        flags: Int,
        startId: Int
    ): Int {
        // Assigned on every start command because the lateinit field must be set before
        // createNotificationChannel reads it; re-creating an existing channel ID is harmless.
        notificationManager = getSystemService(NOTIFICATION_SERVICE) as NotificationManager
        createNotificationChannel()

        // A null intent, as on a sticky restart, or an unknown action falls through and only
        // refreshes the notification.
        when (intent?.action) {
            ACTION_RESUME -> AudioPlayerManager.getInstance(this).resume()
            ACTION_PAUSE -> AudioPlayerManager.getInstance(this).pause()
            ACTION_STOP -> {
                AudioPlayerManager.getInstance(this).release()
                stopSelf()
                // Returns before startForeground, so a stop never re-posts the notification.
                return START_NOT_STICKY
            }
        }

        // Built after the action has run, so isPlaying, the button icon and the label reflect the
        // new state.
        val notification: Notification = buildNotification()
        startForeground(NOTIFICATION_ID, notification)
        return START_STICKY
    }

    override fun onDestroy() {
        super.onDestroy()
        // Release also runs here so the player is freed however the service ends.
        AudioPlayerManager.getInstance(this).release()
    }

    private fun buildNotification(): Notification {
        val token = AudioPlayerManager.getInstance(this).mediaSessionToken
        val isPlaying = AudioPlayerManager.getInstance(this).isPlaying

        // The compact view shows action index 0, so the pause/resume action must stay the first
        // addAction.
        return NotificationCompat.Builder(
            this,
            CHANNEL_ID
        )
            .setSmallIcon(R.drawable.ic_play_circle_fill)
            .setLargeIcon(
                BitmapFactory.decodeResource(
                    resources,
                    R.drawable.audio_player_background
                )
            ) // UI image
            .setContentTitle(AudioPlayerManager.getInstance(this).ksPlayer?.ksPlayItem?.title ?: "")
            .setContentText(AudioPlayerManager.getInstance(this).ksPlayer?.ksPlayItem?.subtitle ?: "")
            .setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
            .setStyle(
                MediaStyle()
                    .setMediaSession(token)
                    .setShowActionsInCompactView(
                        0
                    )
            )
            .addAction(
                if (isPlaying)
                    R.drawable.ic_pause_circle_fill
                else
                    R.drawable.ic_play_circle_fill,
                if (isPlaying)
                    "Pause"
                else
                    "Resume",
                buildPendingIntent(if (isPlaying)
                    ACTION_PAUSE
                else
                    ACTION_RESUME
                )
            )
            .addAction(R.drawable.close, "Stop", buildPendingIntent(ACTION_STOP))
            .build()

    }

    private fun buildPendingIntent(action: String): PendingIntent {
        val intent = Intent(this, AudioPlayerService::class.java)
        intent.setAction(action)

        // Every action shares request code 0; the PendingIntents stay distinct only because their
        // Intent actions differ. FLAG_IMMUTABLE is required when targeting Android 12 and higher.
        return PendingIntent.getService(
            this,
            0,
            intent,
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
        )
    }

    private fun createNotificationChannel() {
        val channel = NotificationChannel(
            CHANNEL_ID,
            "Audio Player",
            NotificationManager.IMPORTANCE_LOW
        )
        notificationManager.createNotificationChannel(channel)
    }

    override fun onTaskRemoved(rootIntent: Intent?) {
        super.onTaskRemoved(rootIntent)
        // Removing the app's task from recents stops playback and the service.
        AudioPlayerManager.getInstance(this).release()
        stopSelf()
    }
}
