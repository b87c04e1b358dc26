package com.valnolio.inthegametv

import androidx.lifecycle.lifecycleScope
import com.valnolio.inthegametv.di.LibraryModule
import com.valnolio.inthegametv.di.RepositoryModule
import com.valnolio.inthegametv.di.UseCaseModule
import com.valnolio.inthegametv.domain.model.ActivityType
import com.valnolio.inthegametv.domain.model.IActivity
import com.valnolio.inthegametv.domain.model.InteractionMetadata
import com.valnolio.inthegametv.domain.model.InteractionOptions
import com.valnolio.inthegametv.domain.useCase.activity.FindActivities
import com.valnolio.inthegametv.interaction.common.LifecycleAwareFrameLayout
import com.valnolio.inthegametv.utils.DeviceUtils
import com.valnolio.inthegametv.utils.SwipeListener
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import java.net.URL

class ITGOverlayView : LifecycleAwareFrameLayout, SwipeListener {
    private var isChannelInitialized: Boolean = false

    /**
     * Runs in lifecycleScope, so the work is cancelled with the view's lifecycle; the returned Job
     * lets callers wait for or cancel it.
     */
    internal fun injectActivityInternal(creativeId: String, parent: String): Job {
        return lifecycleScope.launch(LibraryModule.mainITGDispatcher) {
            try {
                val channel = RepositoryModule.channelRepository.getCurrentChannel()
                val viewportSpecs = calcITGViewPortSpecs()
                // {width}, {height} and {device} have no $, so they stay literal in the string
                // handed to findActivities; only the channel slug and creativeId are filled in
                // here.
                val flexis = UseCaseModule.findActivities.invoke(
                    FindActivities.Param(
                        creativesURL = "https://openapi.overlay-api.example/dev/api/v2/creatives?slugs=${channel.slug}&w={width}&h={height}&device={device}&creativeIds=$creativeId&limit=1",
                        activityType = ActivityType.FLEXI,
                        width = viewportSpecs.w,
                        height = viewportSpecs.h,
                        orientation = DeviceUtils.orientation(context),
                        mappedFlexis = { injectActivityResult(creativeId, parent, this@ITGOverlayView) }
                    )
                )?.creatives

                // Chain each flexi to the ones after it; all but the first wait for the current one to close
                flexis?.forEachIndexed { i, flexi ->
                    flexi.nextFlexis = flexis.drop(i + 1)
                    flexi.waitTillCurrentClose = i > 0
                }
                // Nothing is shown when the result is null or empty; later flexis are reached only
                // through nextFlexis of the first.
                flexis?.firstOrNull()?.let { flexi ->
                    interactionController.displayInteraction(
                        flexi as IActivity,
                        interactionOptions = InteractionOptions(InteractionMetadata(parent = parent))
                    )
                }
            } catch (e: Exception) {
                // Failures are swallowed; the trace is printed only when logging is enabled.
                if (LibraryModule.enableLogs) {
                    e.printStackTrace()
                }
            }
        }
    }

    fun injectCreativeUrl(url: String): Job {
        return executeAsync {
            // Before the channel is initialized the Job completes without fetching anything.
            if (!isChannelInitialized) return@executeAsync
            try {
                val viewportSpecs = calcITGViewPortSpecs()
                var result = UseCaseModule.findActivities.invoke(
                    FindActivities.Param(
                        creativesURL = url,
                        activityType = ActivityType.FLEXI,
                        width = viewportSpecs.w,
                        height = viewportSpecs.h,
                        orientation = runSuspendIfMainThreadIsHealthy { DeviceUtils.orientation(context) },
                        mappedFlexis = { mappedFlexis(this@ITGOverlayView) }
                    )
                )?.creatives ?: listOf()
                // mapIndexed still reads the old list, and apply returns the same objects, so with
                // three creatives the first gets the other two as nextFlexis and only the second
                // and third wait.
                result = result.mapIndexed { i, flexi ->
                    flexi.apply {
                        nextFlexis = ArrayList(result.drop(i + 1))
                        waitTillCurrentClose = i > 0
                    }
                }
                // The activity is null when no creatives came back; that case is passed on as is.
                interactionController.displayInteraction(
                    activity = result.firstOrNull(),
                    interactionOptions = InteractionOptions(
                        metadata = InteractionMetadata(parent = "app"),
                        skipValidations = true
                    )
                )
            } catch (e: Exception) {
                if (LibraryModule.enableLogs) {
                    e.printStackTrace()
                }
            }
        }
    }

    fun scheduleFlexi(flexi: List<String>, time: Double) {
        if (!isChannelInitialized) return
        // Logging and the action run as separate coroutines, so neither waits for the other and
        // their order is not fixed.
        lifecycleScope.launch(LibraryModule.internalLogITGDispatcher) {
            logScheduleFlexi(flexi, time, this@ITGOverlayView)
        }
        lifecycleScope.launch(LibraryModule.mainITGDispatcher) {
            flexiScheduleController.scheduleFlexi(flexi, time)
        }
    }

    fun injectFlexi(flexiUrl: URL) {
        if (!isChannelInitialized) return
        lifecycleScope.launch(LibraryModule.internalLogITGDispatcher) {
            injectFlexiUrlLogged(flexiUrl, this@ITGOverlayView)
        }
        executeAsync { injectFlexiUrlAsync(flexiUrl, this@ITGOverlayView) }
    }

    fun injectFlexi(flexiJson: String) {
        if (!isChannelInitialized) return
        lifecycleScope.launch(LibraryModule.internalLogITGDispatcher) {
            injectFlexiJsonLogged(flexiJson, this@ITGOverlayView)
        }
        executeAsync {
            // The JSON flexi is injected on mainITGDispatcher, whatever context executeAsync
            // starts in.
            withContext(LibraryModule.mainITGDispatcher) {
                injectFlexiJsonMain(this@ITGOverlayView, flexiJson)
            }
        }
    }

    fun injectFlexi(flexis: List<String>) {
        if (!isChannelInitialized) return
        lifecycleScope.launch(LibraryModule.internalLogITGDispatcher) {
            injectFlexisLogged(flexis, this@ITGOverlayView)
        }
        executeAsync {
            injectFlexisAsync(flexis, this@ITGOverlayView)
        }
    }

}
