/*
 * Checks which of the requested channel slugs belong to the account, refuses muted devices, and
 * loads the remaining channels as a flow of Resource values. execute returns a cold flow that
 * calls checkChannel, applies the mute rules, picks a primary slug and filtered extra slugs, and
 * starts a logging coroutine. It then passes the slugs to loadChannel and maps each result to
 * Success or Failure. On success it can store the video size, schedule and runtime vars on the
 * repository, and it sets the debug logger mode through processLogsFlow. The failure paths after
 * the mute checks clear runtimeVars.
 */
package com.valnolio.inthegametv.domain.useCase.channel

import android.util.Base64
import com.valnolio.inthegametv.di.LibraryModule
import com.valnolio.inthegametv.domain.model.LoadChannelPayload
import com.valnolio.inthegametv.domain.model.logs.InitParams
import com.valnolio.inthegametv.domain.model.logs.InitParamsLog
import com.valnolio.inthegametv.domain.repository.ChannelRepository
import com.valnolio.inthegametv.domain.repository.DebugRepository
import com.valnolio.inthegametv.domain.repository.UserRepository
import com.valnolio.inthegametv.domain.repository.runtimeVars
import com.valnolio.inthegametv.domain.useCase.base.FlowUseCase
import com.valnolio.inthegametv.domain.useCase.base.Resource
import com.valnolio.inthegametv.error.ITGLogger
import com.valnolio.inthegametv.error.ITGLogger.ITGContextInternal.Companion.toErrorContextInternalWrapper
import com.valnolio.inthegametv.utils.Logger
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.emitAll
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.launch

/**
 * Use case for loading/retrieve a schedule of a channel
 */
class LoadChannel(
    @Suppress("MemberVisibilityCanBePrivate") internal val channelRepository: ChannelRepository,
    private val debugRepository: DebugRepository,
    @Suppress("MemberVisibilityCanBePrivate") internal val userRepository: UserRepository
) :
    FlowUseCase<LoadChannel.LoadChannelParams, LoadChannelPayload?>(Dispatchers.IO) {

    /**
     * Executes the use case passing the correspondent parameters
     * @param parameters LoadChannelParams: contain all necessary params to load a channel
     * @return Flow<Resource<LoadChannelPayload?>>
     */
    override fun execute(parameters: LoadChannelParams): Flow<Resource<LoadChannelPayload?>> {
        val accountId = parameters.accountId
        val channelSlug = parameters.channelSlug
        val isRefresh = parameters.isRefresh
        val extraDataSlugs = parameters.extraDataSlugs
        val screenWidth = parameters.screenWidth
        val screenHeight = parameters.screenHeight
        val foreignId = parameters.foreignId
        val vars = parameters.vars
        val contextInternalResolver = parameters.contextInternalResolver
        val os = parameters.os
        val model = parameters.model
        val saveData = parameters.saveData

        // Runs as soon as execute is called, before anything collects the flow; a refresh keeps
        // the existing injection logs.
        if (!isRefresh) {
            channelRepository.clearInjectionLogs()
        }
        // The body runs on each collection, so collecting the flow twice repeats the account check
        // and the load.
        return flow {
            val accountChannels = channelRepository.checkChannel(
                accountId = accountId,
                env = LibraryModule.environment.envName,
                errorContextInternalString = LibraryModule.gson.toJson(
                    contextInternalResolver().toErrorContextInternalWrapper()
                )
            )
            // Only the first channel that has a mute entry is used; mute settings on later
            // channels are ignored.
            val channelWithMute = accountChannels.firstOrNull { it.mute != null }
            // A null or false `all` falls through to the per-device check below.
            if (channelWithMute?.mute?.all == true) {
                emit(Resource.Failure(IllegalStateException("All devices are muted on the account")))
                return@flow
            }

            // The devices map is looked up by the lowercased os, but model is compared exactly.
            // With os "Android" and entry "android" → ["*"], every model is muted; with ["X"],
            // only model "X" is muted. A "*" is honoured only as the first element.
            channelWithMute?.mute?.devices?.get(os.lowercase())
                .let {
                    if (it != null && it.contains(model) ||
                        it?.firstOrNull() == "*"
                    ) {
                        emit(Resource.Failure(IllegalStateException("Device model is muted on the account")))
                        return@flow
                    }
                }

            val accountChannelSlugs = accountChannels.map { it.slug }

            // If channelSlug is one of the account's slugs, it stays primary and the extras are
            // filtered to account slugs. Otherwise the first extra that belongs to the account
            // becomes primary, and only the account extras after it are kept. Example: account [b,
            // c], channelSlug a, extras [x, b, y, c] gives primary b and extras [c].
            val (
                checkedChannelSlug,
                checkedExtraDataChannelSlugs
            ) = if (accountChannelSlugs.contains(channelSlug)) {
                channelSlug to extraDataSlugs?.filter { accountChannelSlugs.contains(it) }
            } else {
                val indexOfAccountChannel =
                    extraDataSlugs?.indexOfFirst { accountChannelSlugs.contains(it) } ?: -1
                if (extraDataSlugs != null &&
                    indexOfAccountChannel >= 0
                ) {
                    val extraDataSlugsCopy = extraDataSlugs.toList()
                    extraDataSlugsCopy[indexOfAccountChannel] to extraDataSlugsCopy
                        .subList(indexOfAccountChannel + 1, extraDataSlugsCopy.size)
                        .filter { accountChannelSlugs.contains(it) }
                } else {
                    // A null primary leads to the "Channel's verification failed" branch below.
                    null to null
                }
            }

            // This launches in a new scope that is not tied to the collector, so cancelling the
            // flow does not cancel this log, and it may finish after the results are emitted.
            CoroutineScope(Dispatchers.IO).launch {
                // When no slug was resolved, channelSlug is logged as an empty string, while
                // primaryChannel keeps the requested slug.
                val initParams = InitParams(
                    accountId = accountId,
                    channelSlug = checkedChannelSlug.orEmpty(),
                    userBroadcasterForeignID = foreignId,
                    vars = vars,
                    primaryChannel = channelSlug,
                    virtualChannelsBeforeFiltering = extraDataSlugs,
                    virtualChannels = checkedExtraDataChannelSlugs,
                    libVersion = "2.7.0.17"
                )
                Logger.quickLog(
                    InitParamsLog(
                        initParams
                    )
                )
            }

            if (!checkedChannelSlug.isNullOrEmpty()) {
                // Slugs are sent primary first, then the filtered extras. vars are sent as UTF-8
                // JSON encoded with Base64.DEFAULT, which includes line breaks. The context
                // resolver is called again here, so it may return a different context than it did
                // for checkChannel.
                val result = channelRepository.loadChannel(
                    accountId,
                    listOfNotNull(checkedChannelSlug) + (checkedExtraDataChannelSlugs ?: emptyList()),
                    Base64.encodeToString(
                        LibraryModule.gson.toJson(vars).toByteArray(Charsets.UTF_8),
                        Base64.DEFAULT
                    ),
                    System.currentTimeMillis(),
                    LibraryModule.gson.toJson(
                        contextInternalResolver().toErrorContextInternalWrapper()
                    )
                )
                emitAll(
                    result.map {
                        // A null payload counts as a failed load and resets runtimeVars.
                        if (it == null) {
                            channelRepository.runtimeVars = emptyMap()
                            return@map Resource.Failure(
                                throwable = IllegalStateException("Couldn't load the channel")
                            )
                        } else {
                            // With saveData false, nothing is stored on the repository, but the
                            // logger mode and the log event below are still applied.
                            if (saveData) {
                                // save this info on channel repository
                                channelRepository.setCurrentVideoSize(screenWidth, screenHeight)
                                channelRepository.saveCurrentChannel(it.schedule)
                                channelRepository.runtimeVars = vars
                            }
                            // Whether logs are sent depends on the loaded schedule and the id of
                            // the current user, so this reads the user repository on each emitted
                            // payload.
                            processLogsFlow(
                                it.schedule.shouldSendLogs(userRepository.fetchCurrentUser().id)
                            )

                            // Logs the event under TAG with the requested slugs and the filtered
                            // slugs side by side; null lists are logged as empty lists.
                            ITGLogger.sendLogEvent(
                                TAG,
                                mapOf(
                                    "primaryChannel" to channelSlug,
                                    "virtualChannelsBeforeFiltering"
                                        to (extraDataSlugs ?: emptyList<String>()),
                                    "channelSlug" to checkedChannelSlug,
                                    "virtualChannels"
                                        to (checkedExtraDataChannelSlugs ?: emptyList<String>()),
                                    "accountId" to accountId,
                                    "environment" to LibraryModule.environment.envName,
                                    "foreignId" to foreignId
                                ),
                                contextInternalResolver
                            )

                            return@map Resource.Success(it)
                        }
                    }
                )
            } else {
                // Reached when neither channelSlug nor any extra slug belongs to the account.
                channelRepository.runtimeVars = emptyMap()
                emitAll(
                    kotlinx.coroutines.flow.flowOf(
                        Resource.Failure(
                            throwable =
                            IllegalStateException(
                                "Channel's verification failed"
                            )
                        )
                    )
                )
            }
        }
    }

    /**
     * Turns the schedule's decision into a logger mode: true gives ENABLED, false gives DISABLED.
     * It writes a debug line first.
     */
    internal fun processLogsFlow(shouldSendLogs: Boolean) {
        Logger.d(
            "TEST_NETWORK_LOGS",
            "processLogsFlow $shouldSendLogs"
        )
        debugRepository.setLoggerMode(
            if (shouldSendLogs) {
                DebugRepository.LoggerMode.ENABLED
            } else {
                DebugRepository.LoggerMode.DISABLED
            }
        )
    }

    /**
     * The os value is lowercased only for the mute lookup. contextInternalResolver is called for
     * checkChannel and loadChannel and is also passed to sendLogEvent. saveData defaults to true,
     * which stores the channel state on success.
     */
    data class LoadChannelParams(
        val accountId: String,
        val channelSlug: String,
        val isRefresh: Boolean,
        val extraDataSlugs: List<String>?,
        val screenWidth: Int,
        val screenHeight: Int,
        val foreignId: String?,
        val vars: Map<String, Any>,
        val contextInternalResolver: () -> ITGLogger.ITGContextInternal,
        val os: String,
        val model: String,
        val saveData: Boolean = true
    )

    private companion object {
        /**
         * Used as the event name for sendLogEvent.
         */
        private const val TAG = "Init/Channel load"
    }
}
