/*
 * Implements ChannelRepository by sending channel checks and loads to ChannelSource and mapping
 * the replies to domain types. All other state lives in fields of this instance. The current
 * channel and the (time, playing) video state sit in MutableStateFlows, so a collector gets the
 * latest value at once and then each later change, with equal consecutive values skipped. The
 * remaining values are plain vars returned by their getters. A channel must be saved before
 * getCurrentChannel is called, and getRelativeTs counts from that channel's initTime.
 */
package com.valnolio.inthegametv.data.repository

import com.valnolio.inthegametv.AdItemMetadata
import com.valnolio.inthegametv.data.Channel.Companion.toChannelMetadata
import com.valnolio.inthegametv.data.InjectionLog
import com.valnolio.inthegametv.data.model.LoadChannelPayloadResponse.Companion.toDomain
import com.valnolio.inthegametv.data.source.ChannelSource
import com.valnolio.inthegametv.domain.model.ChannelMetadata
import com.valnolio.inthegametv.domain.model.LoadChannelPayload
import com.valnolio.inthegametv.domain.model.Schedule
import com.valnolio.inthegametv.domain.repository.ChannelRepository
import java.util.UUID
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.map

/**
 * The channel comes from the remote source; the current channel, video state, session, ads
 * metadata, runtime vars and injection logs are kept in memory.
 */
class ChannelRepositoryImpl(
    private val remoteSource: ChannelSource
) : ChannelRepository {

    /**
     * Null until saveCurrentChannel runs and null again after clearCurrentChannel;
     * hasCurrentChannel, getCurrentChannel and getRelativeTs all branch on this null.
     */
    private val currentChannel = MutableStateFlow<Schedule?>(null)
    // (video time, is playing)
    private val lastVideoState = MutableStateFlow(0L to false)
    private var videoSize = 0 to 0
    private var videoDuration = 0L
    private var sessionId = ""
    private var adsMetadata: List<AdItemMetadata> = emptyList()
    private var runtimeVars: Map<String, Any> = emptyMap()
    /**
     * getInjectionLogs hands out a toList copy, so a caller's list does not change with later add
     * or clear calls.
     */
    private val injectionLogs = mutableListOf<InjectionLog>()

    override suspend fun hasCurrentChannel(): Boolean = currentChannel.value != null

    override suspend fun checkChannel(
        accountId: String,
        env: String,
        errorContextInternalString: String
    ): List<ChannelMetadata> =
        remoteSource.checkChannel(accountId, env, errorContextInternalString).map { it.toChannelMetadata() }

    override fun loadChannel(
        accountId: String,
        channels: List<String>,
        clientVars: String,
        initTime: Long,
        errorContextInternalString: String,
    ): Flow<LoadChannelPayload> = flow {
        // The flow is cold: the remote load runs again on each collection and emits one payload
        // stamped with initTime. Its exceptions go to the collector.
        emit(remoteSource.loadChannel(accountId, channels, clientVars, errorContextInternalString).toDomain(initTime))
    }

    override fun saveCurrentChannel(schedule: Schedule) {
        currentChannel.value = schedule
    }

    /**
     * Throws when no channel has been saved or after clearCurrentChannel, so check
     * hasCurrentChannel first.
     */
    override fun getCurrentChannel(): Schedule =
        currentChannel.value ?: throw IllegalStateException("No channel saved")

    override fun getCurrentChannelAsFlow(): Flow<Schedule?> = currentChannel

    override fun getLastVideoStateAsFlow(): Flow<Pair<Long, Boolean>> = lastVideoState

    /**
     * Emits when either half changes, so a play or pause repeats the same time, for example 5000
     * and then 5000 again.
     */
    override fun getLastVideoTimeAsFlow(): Flow<Long> = lastVideoState.map { it.first }

    override fun setCurrentVideoSize(width: Int, height: Int) {
        videoSize = width to height
    }

    override fun getCurrentVideoSize(): Pair<Int, Int> = videoSize

    override fun setCurrentVideoDuration(duration: Long) {
        videoDuration = duration
    }

    override fun getCurrentVideoDuration(): Long = videoDuration

    override fun setCurrentVideoTimestamp(videoTime: Long) {
        // Keeps the playing flag: (0, true) with videoTime 1200 becomes (1200, true).
        lastVideoState.value = videoTime to lastVideoState.value.second
    }

    override fun setCurrentVideoState(isPlaying: Boolean) {
        lastVideoState.value = lastVideoState.value.first to isPlaying
    }

    override fun getLastVideoTime(): Long = lastVideoState.value.first

    override fun genSessionId() {
        // Each call replaces the id with a new random UUID string.
        sessionId = UUID.randomUUID().toString()
    }

    override fun clearCurrentChannel() {
        currentChannel.value = null
    }

    override fun getSessionId(): String = sessionId

    override fun setAdsMetadata(metadata: List<AdItemMetadata>) {
        adsMetadata = metadata
    }

    override fun getAdsMetadata(): List<AdItemMetadata> = adsMetadata

    override fun clearAdsMetadata() {
        adsMetadata = emptyList()
    }

    // Time since the current channel was loaded, 0 without one.
    override fun getRelativeTs(): Long =
        currentChannel.value?.let { System.currentTimeMillis() - it.initTime } ?: 0L

    override fun setRuntimeVars(vars: Map<String, Any>) {
        // Replaces the whole map; keys from the previous map are not kept.
        runtimeVars = vars
    }

    override fun getRuntimeVars(): Map<String, Any> = runtimeVars

    override fun getInjectionLogs(): List<InjectionLog> = injectionLogs.toList()

    override fun addInjectionLog(injectionLog: InjectionLog) {
        injectionLogs.add(injectionLog)
    }

    override fun clearInjectionLogs() {
        injectionLogs.clear()
    }
}
