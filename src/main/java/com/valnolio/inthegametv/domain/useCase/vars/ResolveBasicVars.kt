/*
 * Fills placeholder tokens in a template string with values from the current user, channel, video
 * playback, device and stored preferences, and returns the filled string. execute runs a fixed
 * chain of private steps. Each step takes the previous step's output and replaces every occurrence
 * of its tokens with String.replace. The final result goes through VarsUtils.processInvalidVars.
 * Dispatchers.IO is handed to SimpleUseCase, and any exception makes the call return the input
 * unchanged.
 */
package com.valnolio.inthegametv.domain.useCase.vars

import com.valnolio.inthegametv.di.ITGPreferencesModule
import com.valnolio.inthegametv.di.LibraryModule
import com.valnolio.inthegametv.domain.model.Schedule
import com.valnolio.inthegametv.domain.model.User
import com.valnolio.inthegametv.domain.repository.ChannelRepository
import com.valnolio.inthegametv.domain.repository.UserRepository
import com.valnolio.inthegametv.domain.repository.currentChannel
import com.valnolio.inthegametv.domain.repository.currentVideoDuration
import com.valnolio.inthegametv.domain.repository.currentVideoSize
import com.valnolio.inthegametv.domain.repository.relativeTs
import com.valnolio.inthegametv.domain.repository.runtimeVars
import com.valnolio.inthegametv.domain.useCase.base.SimpleUseCase
import com.valnolio.inthegametv.flexi.domain.FlexiStorage
import com.valnolio.inthegametv.flexi.utils.VarsUtils
import com.valnolio.inthegametv.utils.DeviceUtils
import com.valnolio.inthegametv.utils.EncodeUtils
import com.valnolio.inthegametv.utils.LazySuspend
import java.util.Date
import kotlin.random.Random
import kotlin.random.nextLong
import kotlinx.coroutines.Dispatchers

class ResolveBasicVars(
    private val channelRepository: ChannelRepository,
    private val userRepository: UserRepository
) : SimpleUseCase<ResolveBasicVars.Param, String>(Dispatchers.IO) {

    /**
     * encode decides whether user, channel, user-agent, token and storage values pass through
     * encoding. The overlay sizes feed the {width}/{height} style tokens, while the video size
     * feeds the internal screen tokens.
     */
    data class Param(
        val input: String,
        val encode: Boolean,
        val overlayWidth: Int,
        val overlayHeight: Int,
        val orientation: String?,
        val clearInvalidVars: Boolean
    )

    override suspend fun execute(parameters: Param): String {
        val input = parameters.input
        val encode = parameters.encode
        val overlayWidth = parameters.overlayWidth
        val overlayHeight = parameters.overlayHeight
        val orientation = parameters.orientation
        val clearInvalidVars = parameters.clearInvalidVars

        try {
            // The current user is fetched at most once, and only when first needed
            val user = LazySuspend { userRepository.fetchCurrentUser() }
            val channelDetails = channelRepository.currentChannel

            // Process vars
            var processedInput = input
            // Steps run in this order, so text inserted by an earlier step is scanned by every
            // later one. For example, a channel name containing {timestamp} would also get the
            // timestamp. user() is invoked on every call, whether or not a user token appears.
            processedInput = processUserId(processedInput, user, encode)
            processedInput = processUserForeignId(processedInput, user, encode)
            // Duration and relativeTs are written as plain Long digits and are never encoded.
            processedInput = processVideoLength(processedInput, channelRepository.currentVideoDuration)
            processedInput = processVideoCurrentTime(processedInput, channelRepository.relativeTs)
            processedInput = processOrientation(processedInput, orientation)
            // currentVideoSize.first fills the internal screen width token, and overlayWidth fills
            // {width} and {screenWidth}. The next step mirrors this with the second value and the
            // heights.
            processedInput = processScreenWidth(processedInput, channelRepository.currentVideoSize.first, overlayWidth)
            processedInput = processScreenHeight(processedInput, channelRepository.currentVideoSize.second, overlayHeight)
            processedInput = processDevice(processedInput)
            processedInput = processChannelName(processedInput, channelDetails, encode)
            processedInput = processChannelSlug(processedInput, channelDetails, encode)
            processedInput = processSdkVersion(processedInput)
            // Runtime values are inserted without encoding, even when encode is true.
            processedInput = processRuntimeVars(processedInput)
            processedInput = processCacheBuster(processedInput)
            processedInput = processTimestamp(processedInput)
            processedInput = processUserAgent(processedInput, encode)
            processedInput = processToken(processedInput, encode)
            // Storage tokens are the last known tokens replaced before the invalid-vars pass.
            processedInput = processStorage(processedInput, encode)

            // This runs only after every known token is substituted, so whatever token-shaped text
            // remains is what VarsUtils sees, together with clearInvalidVars.
            return with(VarsUtils) { processedInput.processInvalidVars(clearInvalidVars) }
        } catch (e: Exception) {
            // A failure in any step, including the user fetch, falls through to returning the
            // original input and drops the replacements already made. The stack trace prints only
            // when LibraryModule.enableLogs is set.
            if (LibraryModule.enableLogs) e.printStackTrace()
        }

        return input
    }

    private fun processStorage(input: String, encode: Boolean): String {
        // Delegates to FlexiStorage.resolveInternalVar, passing the encode flag.
        return FlexiStorage.resolveInternalVar(input, encode)
    }

    private suspend fun processUserId(input: String, user: LazySuspend<User>, encode: Boolean): String =
        input.replace("{vars.internal.user.id}", EncodeUtils.encodeIfNeeded(user().id, encode))

    /**
     * A null foreignId becomes an empty string rather than any text.
     */
    private suspend fun processUserForeignId(input: String, user: LazySuspend<User>, encode: Boolean): String =
        input.replace("{vars.internal.user.foreignId}", user().foreignId?.let { EncodeUtils.encodeIfNeeded(it, encode) } ?: "")

    private fun processVideoLength(input: String, videoDuration: Long): String =
        input.replace("{vars.internal.video.length}", videoDuration.toString())

    private fun processVideoCurrentTime(input: String, currentPosition: Long): String =
        input.replace("{vars.internal.video.currentTime}", currentPosition.toString())

    /**
     * Kotlin's nullable toString turns a null orientation into the four-letter text null.
     */
    private fun processOrientation(input: String, orientation: String?): String =
        input.replace("{vars.internal.orientation}", orientation.toString())

    private fun processScreenWidth(input: String, width: Int, overlayWidth: Int): String {
        val screenWidth = width
        return input.replace("{vars.internal.screen.width}", screenWidth.toString())
            .replace("{width}", overlayWidth.toString())
            .replace("{screenWidth}", overlayWidth.toString())
    }

    private fun processScreenHeight(input: String, height: Int, overlayHeight: Int): String {
        val screenHeight = height
        return input.replace("{vars.internal.screen.height}", screenHeight.toString())
            .replace("{height}", overlayHeight.toString())
            .replace("{screenHeight}", overlayHeight.toString())
    }

    /**
     * DeviceUtils.isMobile picks between the literal values mobile and tv.
     */
    private fun processDevice(input: String): String =
        input.replace("{device}", DeviceUtils.isMobile(LibraryModule.applicationContext).let { if (it) "mobile" else "tv" })

    /**
     * A missing name, like a missing slug in the next step, becomes an empty string before
     * optional encoding.
     */
    private fun processChannelName(input: String, channelDetails: Schedule, encode: Boolean): String =
        input.replace("{vars.internal.channel.name}", EncodeUtils.encodeIfNeeded(channelDetails.meta.name.orEmpty(), encode))

    private fun processChannelSlug(input: String, channelDetails: Schedule, encode: Boolean): String =
        input.replace("{vars.internal.channel.slug}", EncodeUtils.encodeIfNeeded(channelDetails.slug.orEmpty(), encode))

    /**
     * The version is a literal in code.
     */
    private fun processSdkVersion(input: String): String =
        input.replace("{vars.internal.sdk.version}", "2.7.0.17")

    private fun processRuntimeVars(input: String): String {
        val runtimeVars = channelRepository.runtimeVars
        // Each key is wrapped as a token, so key score becomes {vars.external.score]. Only tokens
        // found in the input are kept, and then each is folded in using the value's toString.
        val runtimeVarsMap = runtimeVars.mapKeys { "{vars.external.${it.key}}" }
        val varsFiltered = runtimeVarsMap.filter { it.key in input }
        return varsFiltered.entries.fold(input) { acc, (key, value) -> acc.replace(key, value.toString()) }
    }

    /**
     * Both range bounds have 16 digits, so the result always has 16 digits. All {cachebuster}
     * tokens in one input share one value, because the number is drawn once per call.
     */
    private fun processCacheBuster(input: String): String =
        input.replace("{cachebuster}", Random.nextLong(1_000_000_000_000_000L..9_999_999_999_999_999L).toString())

    /**
     * Milliseconds since the epoch, read once, so every {timestamp} in the input gets the same
     * value.
     */
    private fun processTimestamp(input: String): String =
        input.replace("{timestamp}", Date().time.toString())

    /**
     * Reads the http.agent system property. If it is unset, orEmpty makes the value an empty
     * string.
     */
    private fun processUserAgent(input: String, encode: Boolean): String =
        input.replace("{userAgent}", EncodeUtils.encodeIfNeeded(System.getProperty("http.agent").orEmpty(), encode))

    /**
     * The stored token is looked up by the current environment name and account id. A missing
     * token yields an empty string.
     */
    private fun processToken(input: String, encode: Boolean): String =
        input.replace(
            "{vars.internal.token}",
            EncodeUtils.encodeIfNeeded(
                ITGPreferencesModule.ITGPreferences.getUserToken(
                    LibraryModule.environment.envName,
                    LibraryModule.accountId
                ).orEmpty(),
                encode
            )
        )
}
