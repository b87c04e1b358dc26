package com.jalnovan.kscore.ksplayer

import android.content.Context
import android.support.v4.media.session.MediaSessionCompat
import android.support.v4.media.session.PlaybackStateCompat
import android.util.Log
import com.jalnovan.kscore.ksplayer.helpers.ActionReport
import com.jalnovan.kscore.ksplayer.helpers.PlayerCallback
import com.jalnovan.kscore.ksplayer.helpers.ReasonReport
import com.jalnovan.kscore.ksplayer.model.KsPlayItem

/**
 * Singleton responsable de gestionar la reproducción de audio con [KsPlayer].
 *
 * Características:
 * - Singleton que sobrevive a cambios de Activity.
 * - Usa [MediaSessionCompat] para notificar al sistema (notificación, botones hardware).
 * - Distribuye eventos a los listeners registrados mediante [addCallback].
 *
 * La notificación se construye desde el llamador usando [mediaSessionToken].
 *
 * @param appContext Contexto de aplicación (evita memory leaks).
 */
class AudioPlayerManager private constructor(private val appContext: Context) {

    companion object {
        private const val TAG = "AudioPlayerManager"
        private const val MEDIA_SESSION_TAG = "AudioPlayerManagerSession"

        @Volatile
        private var INSTANCE: AudioPlayerManager? = null

        /**
         * Obtiene la instancia única del manager, creándola si es necesario.
         * Thread-safe con double-checked locking.
         */
        fun getInstance(context: Context): AudioPlayerManager =
            INSTANCE ?: synchronized(this) {
                // The application context is held, not the caller's, because the singleton
                // outlives any Activity. The second null check covers a thread that created the
                // instance while this one waited for the lock.
                INSTANCE ?: AudioPlayerManager(context.applicationContext).also {
                    INSTANCE = it
                }
            }
    }

    // ---------------------------------------------------------------------------
    // Callback público para consumidores del manager
    // ---------------------------------------------------------------------------

    /**
     * Contrato para quienes desean reaccionar a eventos del reproductor de audio.
     * El manager distribuye los eventos a todos los objetos registrados en [addCallback].
     */
    interface AudioPlayerCallback {
        /** El reproductor está listo y comenzó a reproducir. */
        fun onReady()

        /** El estado de reproducción cambió (true = playing, false = paused). */
        fun onPlaybackChanged(isPlaying: Boolean)

        /** Ocurrió un error durante la reproducción. */
        fun onError(messageType: Int)

        /** La reproducción finalizó. */
        fun onFinished()
    }

    /** Razón de pausa. Determina el motivo con el que se reporta. */
    enum class PauseReason {
        /** Pausa iniciada por el usuario. Se reporta como [ReasonReport.user]. */
        USER,

        /** Pausa por evento del sistema. Se reporta como [ReasonReport.none]. */
        SYSTEM,
    }

    // ---------------------------------------------------------------------------
    // Estado interno
    // ---------------------------------------------------------------------------

    private val mediaSession: MediaSessionCompat = MediaSessionCompat(
        appContext,
        MEDIA_SESSION_TAG,
    ).apply {
        setCallback(
            object : MediaSessionCompat.Callback() {
                override fun onPlay() = resume()
                override fun onPause() = pause(PauseReason.USER)
                // Libera solo la sesión de medios, no el reproductor
                override fun onStop() = release()
            }
        )
        // The session must be active for the system to route media buttons and notification
        // controls to the callback above.
        isActive = true
    }

    /**
     * The notify loops iterate this list directly, so a callback should not add or remove
     * callbacks while it is being notified.
     */
    private val externalCallbacks = mutableListOf<AudioPlayerCallback>()

    // ---------------------------------------------------------------------------
    // API pública
    // ---------------------------------------------------------------------------

    private var activeKsCallback: PlayerCallback? = null

    /** Reproductor KS activo, o null si no hay ninguno. */
    var ksPlayer: KsPlayer? = null
        private set

    /** Token de la sesión de medios. Compartir con MediaStyle para la notificación. */
    val mediaSessionToken: MediaSessionCompat.Token
        get() = mediaSession.sessionToken

    /** True si hay reproducción activa. */
    val isPlaying: Boolean get() = ksPlayer?.isPlaying() == true

    /** True si el audio está silenciado (volumen en 0). */
    val isMuted: Boolean get() = ksPlayer?.volume == 0f

    /**
     * Registra un [AudioPlayerCallback] para recibir eventos del reproductor.
     */
    fun addCallback(callback: AudioPlayerCallback) {
        // Duplicates are not filtered, so a callback added twice gets every event twice until it
        // is removed twice.
        externalCallbacks.add(callback)
    }

    /**
     * Elimina un [AudioPlayerCallback] previamente registrado.
     */
    fun removeCallback(callback: AudioPlayerCallback) {
        // Removes only the first matching entry.
        externalCallbacks.remove(callback)
    }

    /**
     * Inicia la reproducción de [item].
     * Libera cualquier reproductor anterior antes de crear el nuevo.
     *
     * @param item Ítem a reproducir.
     * @param imageUrl URL de la imagen de carátula (opcional).
     */
    fun play(item: KsPlayItem, imageUrl: String? = null) {
        Log.d(TAG, "play: ${item.url}")
        // The old player is released first so its listener is detached and its events can no
        // longer reach the external callbacks.
        releasePlayer()
        mediaSession.isActive = true

        val callback = buildKsCallback(imageUrl)
        // Kept so that releasePlayer can detach exactly this listener from the player.
        activeKsCallback = callback

        ksPlayer = KsPlayer(appContext, null).apply {
            addPlayerListener(callback)
            prepare(item)
        }
    }

    /**
     * Pausa la reproducción actual.
     * Reporta la pausa con el motivo correspondiente a [reason].
     *
     * @param reason Origen de la pausa. Por defecto [PauseReason.USER].
     */
    fun pause(reason: PauseReason = PauseReason.USER) {
        Log.d(TAG, "pause: reason=$reason")
        // A system pause is reported with no reason, so only user pauses count as user actions.
        val reasonReport = when (reason) {
            PauseReason.USER -> ReasonReport.user
            PauseReason.SYSTEM -> ReasonReport.none
        }
        // The report is sent before pausing, while the current item and playlist are still set.
        // Nothing is reported when there is no player.
        ksPlayer?.apply {
            reportsRepository.reportPlay(
                PlayerReportParams(),
                playlist,
                ksPlayItem,
                ActionReport.pause,
                reasonReport,
            )
        }
        ksPlayer?.pause()
        // The session is marked paused even when there is no player.
        updateSessionState(isPlaying = false)
    }

    /** Reanuda la reproducción después de una pausa. */
    fun resume() {
        Log.d(TAG, "resume")
        ksPlayer?.apply {
            reportsRepository.reportPlay(
                PlayerReportParams(),
                playlist,
                ksPlayItem,
                ActionReport.resume,
                ReasonReport.user,
            )
        }
        ksPlayer?.ksPlay()
        // The session is marked playing even when there is no player.
        updateSessionState(isPlaying = true)
    }

    /** Silencia el audio. El reproductor sigue funcionando pero sin salida de audio. */
    fun mute() {
        ksPlayer?.mute()
    }

    /** Restaura el audio después de [mute]. */
    fun unMute() {
        ksPlayer?.unMute()
    }

    /** Alterna el estado de silencio. */
    fun toggleMute() {
        // With no player, isMuted is false, so this calls mute(), which does nothing.
        if (isMuted) unMute() else mute()
    }

    /**
     * Libera el reproductor actual y desactiva la sesión de medios.
     */
    fun release() {
        Log.d(TAG, "release")
        releasePlayer()
        // The singleton keeps its one session, inactive until the next play().
        mediaSession.isActive = false
    }

    /**
     * Retorna true si el reproductor activo está reproduciendo el ítem con [url] indicada.
     * Compara contra la URL del ítem actual (definida en el campo `url`).
     */
    fun isPlayingItem(url: String): Boolean = ksPlayer?.let {
        // Returns false when there is no player, or when the item matches but is paused.
        it.isPlaying() && it.ksPlayItem?.url == url
    } ?: false

    // ---------------------------------------------------------------------------
    // Helpers privados
    // ---------------------------------------------------------------------------

    private fun releasePlayer() {
        ksPlayer?.let { player ->
            activeKsCallback?.let { player.removePlayerListener(it) }
            player.ksRelease()
        }
        // Cleared even when no player existed, which leaves the state consistent for the next
        // play().
        ksPlayer = null
        activeKsCallback = null
    }

    private fun buildKsCallback(imageUrl: String?): PlayerCallback = object : PlayerCallback {
        override fun onInitialized() {
            Log.d(TAG, "onInitialized")
        }

        override fun onPlayerReady() {
            super.onPlayerReady()
            // Preparing does not start audio. Playback begins here, once the player reports it is
            // ready.
            ksPlayer?.ksPlay()
            Log.d(TAG, "onPlayerReady")
            updateSessionState(isPlaying = true)
            externalCallbacks.forEach { it.onReady() }
        }

        override fun onContentPlayingChanged(isPlaying: Boolean) {
            Log.d(TAG, "onContentPlayingChanged: isPlaying=$isPlaying")
            updateSessionState(isPlaying)
            externalCallbacks.forEach { it.onPlaybackChanged(isPlaying) }
        }

        override fun onPlayerFinish(hasNextEpisode: Boolean) {
            Log.d(TAG, "onPlayerFinish")
            updateSessionState(isPlaying = false)
            externalCallbacks.forEach { it.onFinished() }
        }

        override fun onError(messageType: Int, showMessage: Boolean) {
            Log.e(TAG, "onError: messageType=$messageType")
            updateSessionState(isPlaying = false)
            externalCallbacks.forEach { it.onError(messageType) }
        }

        override fun onLog(log: String) {}

        override fun onLoop() {}

        override fun onProgress(progress: Int) {}

        override fun onProgress(progress: Long) {}

        override fun onStopWatchingTime() {}

        override fun showLoader() {}
    }

    private fun updateSessionState(isPlaying: Boolean) {
        val playbackState = if (isPlaying)
            PlaybackStateCompat.STATE_PLAYING
        else
            PlaybackStateCompat.STATE_PAUSED

        mediaSession.setPlaybackState(
            PlaybackStateCompat.Builder()
                .setActions(
                    PlaybackStateCompat.ACTION_PLAY or
                            PlaybackStateCompat.ACTION_PAUSE or
                            PlaybackStateCompat.ACTION_STOP
                )
                .setState(
                    playbackState,
                    ksPlayer?.contentPosition ?: 0L,
                    1f,
                )
                .build()
        )
    }
}
