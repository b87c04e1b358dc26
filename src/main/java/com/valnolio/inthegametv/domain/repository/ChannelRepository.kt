/*
 * Declares the store for channel playback state. It covers channel checks and loading, the saved
 * schedule, video size, duration, time and play state, the session id, ad metadata, runtime vars
 * and injection logs. Most values have a setter and a getter, and some are also exposed as flows.
 * The extension properties at the end read through the getters, so callers can use property
 * syntax.
 */
package com.valnolio.inthegametv.domain.repository

import com.valnolio.inthegametv.AdItemMetadata
import com.valnolio.inthegametv.data.InjectionLog
import com.valnolio.inthegametv.domain.model.ChannelMetadata
import com.valnolio.inthegametv.domain.model.LoadChannelPayload
import com.valnolio.inthegametv.domain.model.Schedule
import kotlinx.coroutines.flow.Flow

interface ChannelRepository {
    suspend fun hasCurrentChannel(): Boolean
    suspend fun checkChannel(
        accountId: String,
        env: String,
        errorContextInternalString: String
    ): List<ChannelMetadata>

    /**
     * Returns a Flow instead of suspending, so load results arrive as a stream of
     * LoadChannelPayload values.
     */
    fun loadChannel(
        accountId: String,
        channels: List<String>,
        clientVars: String,
        initTime: Long,
        errorContextInternalString: String,
    ): Flow<LoadChannelPayload>

    fun saveCurrentChannel(schedule: Schedule)
    /**
     * Callers that cannot be sure a channel is saved can check hasCurrentChannel first, or observe
     * getCurrentChannelAsFlow, whose element type allows null.
     */
    @Throws(IllegalStateException::class)
    fun getCurrentChannel(): Schedule
    fun getCurrentChannelAsFlow(): Flow<Schedule?>
    fun getLastVideoStateAsFlow(): Flow<Pair<Long, Boolean>>
    fun getLastVideoTimeAsFlow(): Flow<Long>
    fun setCurrentVideoSize(width: Int, height: Int)
    fun getCurrentVideoSize(): Pair<Int, Int>
    fun setCurrentVideoDuration(duration: Long)
    fun getCurrentVideoDuration(): Long
    fun setCurrentVideoTimestamp(videoTime: Long)
    fun setCurrentVideoState(isPlaying: Boolean)
    fun getLastVideoTime(): Long
    /**
     * Returns nothing, so the new id must be read afterwards through getSessionId.
     */
    fun genSessionId()
    fun clearCurrentChannel()
    fun getSessionId(): String
    fun setAdsMetadata(metadata: List<AdItemMetadata>)
    fun getAdsMetadata(): List<AdItemMetadata>
    fun clearAdsMetadata()
    fun getRelativeTs(): Long
    fun setRuntimeVars(vars: Map<String, Any>)
    fun getRuntimeVars(): Map<String, Any>

    fun getInjectionLogs(): List<InjectionLog>
    fun addInjectionLog(injectionLog: InjectionLog)
    fun clearInjectionLogs()
}

/**
 * The saved channel; throws IllegalStateException when none is saved.
 */
val ChannelRepository.currentChannel: Schedule
    get() = getCurrentChannel()

val ChannelRepository.adsMetadata: List<AdItemMetadata>
    get() = getAdsMetadata()

val ChannelRepository.currentVideoDuration: Long
    get() = getCurrentVideoDuration()

val ChannelRepository.currentVideoSize: Pair<Int, Int>
    get() = getCurrentVideoSize()

val ChannelRepository.relativeTs: Long
    get() = getRelativeTs()

/**
 * This is the only extension property with a setter, and assigning it calls setRuntimeVars.
 */
var ChannelRepository.runtimeVars: Map<String, Any>
    get() = getRuntimeVars()
    set(value) = setRuntimeVars(value)
