package com.valnolio.inthegametv

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.util.AttributeSet
import androidx.core.net.toUri
import androidx.lifecycle.lifecycleScope
import com.valnolio.inthegametv.di.LibraryModule
import com.valnolio.inthegametv.di.UseCaseModule
import com.valnolio.inthegametv.domain.model.AnalyticsInfo
import com.valnolio.inthegametv.domain.model.Schedule
import com.valnolio.inthegametv.domain.model.logs.CountClockLog
import com.valnolio.inthegametv.domain.useCase.base.Resource
import com.valnolio.inthegametv.domain.useCase.channel.LoadChannel
import com.valnolio.inthegametv.interaction.common.LifecycleAwareFrameLayout
import com.valnolio.inthegametv.utils.ActivityUtils
import com.valnolio.inthegametv.utils.AnalyticsUtils
import com.valnolio.inthegametv.utils.DeviceUtils
import com.valnolio.inthegametv.utils.Logger
import com.valnolio.inthegametv.utils.RemoteFontManager
import com.valnolio.inthegametv.utils.SwipeListener
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach

/**
 * Main ITG overlay view.
 *
 * Uses specialized components:
 * - ITGClockController - Manages video clocks and timing
 * - ITGLiveInjectionController - Handles live stream injection
 */
class ITGOverlayView(context: Context?, attrs: AttributeSet? = null, defStyleAttr: Int = 0) :
    LifecycleAwareFrameLayout(context, attrs,defStyleAttr), SwipeListener{

    internal var accountId: String = ""
    internal var channelSlug: String = ""

    private var foreignID: String? = null
    internal var vars: Map<String, Any?> = emptyMap()

    internal var extraDataSlugs: List<String>? = null

    private var listener:ITGOverlayListener? = null
    internal var isChannelInitialized: Boolean = false


    /**
     * Loads channel info
     *
     */
    internal fun getChannelInfo(
        isRefresh: Boolean,
        extraDataSlugs: List<String>,
        vars: Map<String, Any?>
    ) {
        Logger.d(this::class.java.simpleName, "getChannelInfo channel $channelSlug")
       RemoteFontManager.prepareFonts(context, emptyList(), LibraryModule.environment.resourceBaseURL)

        val loadChannel = UseCaseModule.loadChannel
        // Screen size of the hosting activity, view size as fallback
        val playerWidth = ActivityUtils.getActivity(context)?.let { DeviceUtils.getScreenWidth(it) } ?: width
        val playerHeight = ActivityUtils.getActivity(context)?.let { DeviceUtils.getScreenHeight(it) } ?: height
        loadChannel.invoke(
            LoadChannel.LoadChannelParams(
                accountId,
                channelSlug,
                isRefresh,
                extraDataSlugs,
                playerWidth,
                playerHeight,
                foreignID,
                vars,
                buildGeneralContext(),
                AnalyticsUtils.os(context),
                AnalyticsUtils.model()
            )
        ).onEach { resource ->
            if (resource is Resource.Success) {
                // Logs the number of clocks in the schedule, 0 when the schedule list is null.
                Logger.quickLog(
                    CountClockLog(CountClockLog.CountClockLogData(resource.value.schedule.schedule?.size ?: 0))
                )
                updateChannelInfo(resource.value.schedule)
            } else {
                Logger.e(this@ITGOverlayView::class.simpleName, "Failed to get channel info")
            }
        }.launchIn(lifecycleScope)
    }


    /**
     * Applies the loaded channel info
     */
    private fun updateChannelInfo(
        info: Schedule
    ) = lifecycleScope.launch(LibraryModule.mainITGDispatcher) {
        // Any failure while applying the channel is swallowed and printed only when logs are
        // enabled.
        try {
            Logger.d(
                this@ITGOverlayView::class.java.simpleName,
                "updateChannelInfo overlayRequestedVideoTime"
            )

            if (info.shouldShowQuickLogs()) {
                quickLogController.observeQuickLogs()
            } else {
                quickLogController.disableQuickLogs()
            }

            // Set before the remaining setup steps, so executeSeek starts working from here on. If
            // a later step throws, the flag stays true.
            isChannelInitialized = true


            processMediaMetadata(info)

            clockController.setInitializeTime(info.initTime)

            // Order: the listener hears about the loaded channel before live injection starts and
            // before the "open" event is sent.
            withContext(Dispatchers.IO) { runSuspendIfMainThreadIsHealthy { listener?.itgLoadedChannel() } }
            liveController.initLiveIfNeededAsync(context, accountId, info)
            withContext(Dispatchers.IO) { runSuspendIfMainThreadIsHealthy { sendAnalyticsOpen() } }
            clockController.refreshClocks()

            Logger.d(this@ITGOverlayView::class.java.simpleName, "instance: ${Integer.toHexString(System.identityHashCode(this@ITGOverlayView))},\nGot channel info")
        } catch (e: Exception) {
            if (LibraryModule.enableLogs) e.printStackTrace()
        }
    }

    /**
     * Seeks before the channel is initialized are dropped. Otherwise the clock is forced to the
     * timestamp and restarted as a user action.
     */
    internal fun executeSeek(timestamp: Long) = lifecycleScope.launch(LibraryModule.mainITGDispatcher) {
        if (isChannelInitialized) {
            try {
                clockController.seekToTime(timestamp, forceSeek = true)
                clockController.start(CreatedBy.USER)
            } catch (e: Exception) {
                if (LibraryModule.enableLogs) e.printStackTrace()
            }
        }
    }


    /**
     * Delivered on the ITG dispatcher; does nothing if no listener is set.
     */
    internal suspend fun handleCustomMessage(customUrl: String) = withContext(LibraryModule.mainITGDispatcher) { listener?.itgReceivedDeeplink(customUrl) }


    /**
     * URL handling for deeplinks
     */
    internal suspend fun handleCustomUrl(customUrl: String) {
        withContext(LibraryModule.mainITGDispatcher) {
            // With no context, nothing is opened and no analytics are sent. The logged message is
            // the block's result.
            val context = context
                ?: return@withContext "handleCustomUrl() - null context".apply {
                    Logger.e(this@ITGOverlayView::class.java.simpleName, this)
                }

            // Built before the try block so the catch can report FAILED_TO_LOAD through it.
            val genericContext = buildGeneralContext().invoke()

            try {
                when {
                    customUrl.contains("https://") -> context.openUrl(customUrl)
                    customUrl.contains("share") -> context.shareDataByIntent(customUrl)
                    customUrl.contains("appstore.apple") -> context.openUrl(
                        "https://itunes.apple.com/?mt=8"
                    )

                    // If no app handles the market link, the Play Store web page is opened
                    // instead.
                    customUrl.contains("market") -> {
                        try {
                            context.openUrl(customUrl)
                        } catch (anfe: ActivityNotFoundException) {
                            context.openUrl("https://play.google.com/store/apps/")
                        }
                    }

                    customUrl.startsWith("inthegame://platform_feedback") -> {
                        val parsedUrl = Uri.parse(customUrl)
                        // Null when the URL has no questionId parameter; the event is still sent.
                        val questionId = parsedUrl.getQueryParameter("questionId")

                        sendAnalyticsEvent(
                            AnalyticsInfo(
                                questionId = questionId,
                                videoPosition = clockController.estimateCurrentVideoPosition(),
                                relativePosition = clockController.estimateCurrentRelativePosition()
                            ),
                            "interaction",
                            channelSlug = channelSlug
                        )

                        context.platformReviewWrapper(
                            context,
                            Uri.parse(customUrl),
                            channelSlug,
                            vars,
                            extraDataSlugs,
                        )
                    }

                    customUrl.contains("lostSource:") -> context.openUrl(customUrl, lostSourceVersion)
                    else -> {
                        val modifiedUrlString =
                            if (!customUrl.contains("://")) {
                                val urlComponent = customUrl.split("/")[0]
                                val portRegex = "^.+:\\d+$".toRegex() // port check
                                if (urlComponent.contains(".") || portRegex.matches(urlComponent)) {
                                    "http://$customUrl"
                                } else {
                                    customUrl.replace("http://", "httpy://").replace("://", "://")
                                }
                            } else {
                                customUrl.replace("http://", "httpy://")
                            }
                        if (modifiedUrlString.startsWith("intent")) {
                            try {
                                context.openUrl(modifiedUrlString)
                            } catch (anfe: ActivityNotFoundException) {
                                val intent =
                                    Intent(
                                        Intent.ACTION_VIEW,
                                        modifiedUrlString.replace("intent://", "https://").toUri()
                                    )
                                context.openUrl(intent)
                            }
                        } else {
                            context.openUrl(modifiedUrlString)
                        }
                    }
                }

                // The "open" event is sent only when the chosen branch finished without throwing.
                sendAnalyticsOpen()

            } catch (e: Exception) {
                if (LibraryModule.enableLogs) e.printStackTrace()
                genericContext.send(ITGErrorCode.FAILED_TO_LOAD, e.toString()) {
                    "cannot process url $customUrl"
                }
            }
        }
    }


    private suspend fun sendAnalyticsOpen() = withContext(LibraryModule.mainITGDispatcher) {
        val relativePosition = clockController.estimateCurrentRelativePosition()
        val videoPosition = clockController.estimateCurrentVideoPosition()
        sendAnalyticsEvent(
            AnalyticsInfo(
                null, null, null, null,
                relativePosition = relativePosition, videoPosition = videoPosition
            ), "open", channelSlug = channelSlug
        )
    }

    private fun sendAnalyticsEvent(analyticsInfo: AnalyticsInfo, type: String, channelSlug: String = "") =
        lifecycleScope.launch(LibraryModule.mainITGDispatcher) {
            var info = analyticsInfo
            // Events are sent only when setup exists, sendAnalytics is on, an account is set and
            // sandbox mode is off. Otherwise the call does nothing.
            ITG.setup?.let { setup ->
                if (setup.sendAnalytics && setup.account != null && !setup.sandboxMode) {
                    // Adding channelSlug
                    var slug = channelSlug
                    // A blank slug falls back to the slug from setup.
                    if (slug.isEmpty() || slug.isBlank()) {
                        slug = setup.channelSlug
                    }

                    // Positions are estimated again at send time and replace any passed in by the
                    // caller.
                    val relativePosition = clockController.estimateCurrentRelativePosition()
                    val videoPosition = clockController.estimateCurrentVideoPosition()
                    info = info.copy(relativePosition = relativePosition, videoPosition = videoPosition)

                    executeAnalyticsEvent(setup.account!!, slug, type, seq = null, analyticsInfo = info)
                }
            }
        }


    /**
     * Closing runs in a standalone scope rather than lifecycleScope.
     */
    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()

        // Close live injection
        CoroutineScope(LibraryModule.mainITGDispatcher).launch { liveController.close() }
    }

}
