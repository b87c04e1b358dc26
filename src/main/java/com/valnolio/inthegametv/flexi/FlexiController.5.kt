package com.valnolio.inthegametv.flexi

import android.view.View
import androidx.lifecycle.LifecycleCoroutineScope
import com.valnolio.inthegametv.di.LibraryModule
import com.valnolio.inthegametv.di.RepositoryModule
import com.valnolio.inthegametv.domain.model.AnalyticsContext
import com.valnolio.inthegametv.domain.model.AndroidMemorySpecs
import com.valnolio.inthegametv.domain.model.InteractionMetadata
import com.valnolio.inthegametv.domain.model.InteractionOptions
import com.valnolio.inthegametv.error.ITGLogger
import com.valnolio.inthegametv.flexi.domain.ConditionManager
import com.valnolio.inthegametv.flexi.domain.FlexiVideoCheckerImpl
import com.valnolio.inthegametv.flexi.domain.FlexiXMLDataRetriever
import com.valnolio.inthegametv.flexi.domain.VastFlexiProcessor
import com.valnolio.inthegametv.flexi.domain.data.DataManager
import com.valnolio.inthegametv.flexi.domain.model.Flexi
import com.valnolio.inthegametv.flexi.domain.variable.VariableManager
import com.valnolio.inthegametv.flexi.utils.DurationUtils
import com.valnolio.inthegametv.utils.Logger
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Drives one flexi from request to screen: conflict check, VAST resolution, validation, measuring
 * the root view, display, then chaining to the next pod. All the processors share one DataManager,
 * so data processed by one is visible to the others.
 */
class FlexiController(
  val root: () -> View,
  val lifecycleScope: LifecycleCoroutineScope,
  private val paywall: (() -> Boolean)? = null,
  val getDuration: (suspend () -> Long)? = null,
  private val activateNowFlexiFun: ((FlexiMainComponent.FlexiPresentation) -> Boolean)? = null,
  val estimateCurrentVideoPosition: (suspend () -> Long)? = null,
  val estimateCurrentRelativePosition: (suspend () -> Long)? = null,
) {

  /**
   * Holds the single in-flight display pipeline. A new display cancels it before launching its
   * own.
   */
  private var displayFlexiJob: Job? = null
  private var flexiPresentation: FlexiMainComponent.FlexiPresentation? = null
  private var tempFlexiPresentation: FlexiMainComponent.FlexiPresentation? = null
  private var interactionMetadata: InteractionMetadata? = null
  private val dataManager: DataManager = DataManager()
  internal val variableManager: VariableManager by lazy { VariableManager(dataManager) }
  private val vastFlexiProcessor: VastFlexiProcessor = VastFlexiProcessor(dataManager)
  private val flexiXMLDataRetriever by lazy { FlexiXMLDataRetriever(variableManager) }
  private val conditionManager: ConditionManager = ConditionManager(dataManager)
  private val flexiVideoChecker by lazy {
    FlexiVideoCheckerImpl(
      Configuration(10000),
      variableManager = variableManager
    )
  }

  /**
   * Pause ads, and interactions whose metadata parent is "flexi", skip the conflict check.
   * Everything else is refused while a presentation or a pending one exists, unless it is the
   * current flexi's queued next item and waits for it to close.
   */
  fun display(
    flexi: Flexi,
    interactionOptions: InteractionOptions
  ) {
    try {
      Logger.d(this::class.java.simpleName, "display cancel prev")
      Logger.d(this::class.java.simpleName, "root instance: ${Integer.toHexString(System.identityHashCode(root.invoke()))}," +
              "\ndisplay attempt id=${flexi.id} | ${flexi.podItemId}" +
              "\nwaitTillCurrentClose=${flexi.waitTillCurrentClose}" +
              "\ncurrentFlexiPresentation=${flexiPresentation?.flexi?.id} | ${flexiPresentation?.flexi?.nextFlexis?.firstOrNull()?.podItemId}" +
              "\nnextFlexis=${flexiPresentation?.flexi?.nextFlexis?.firstOrNull()?.id} | ${flexiPresentation?.flexi?.nextFlexis?.firstOrNull()?.podItemId}" )
      // Another creative is active: only a queued next flexi that waits for the current one may pass
      if(
          (flexiPresentation != null
        || tempFlexiPresentation != null)
        && (!interactionOptions.isPauseAd && interactionOptions.interactionMetadata?.parent != "flexi")
        && !(flexiPresentation?.flexi?.nextFlexis?.any { it.podItemId == flexi.podItemId } == true && flexi.waitTillCurrentClose)
      ) {
        // Copied now because the no-show callback may run after the field has changed.
        val currentInteractionMetadata = interactionMetadata
        ITGLogger.sendNoShowEvent(
          analyticsContext = AnalyticsContext(31, null, "Schedule conflict: another creative is being shown", null, flexiPresentation?.flexi?.id),
          callback = {
            FlexiMainComponent.FlexiPresentation(
              flexi = flexi,
              interactionMetadata = currentInteractionMetadata,
              x = 0,
              y = 0,
              width = 0,
              height = 0,
              schedulingType = null,
              estimateCurrentVideoPosition = estimateCurrentVideoPosition,
              estimateCurrentRelativePosition = estimateCurrentRelativePosition,
            ).itgContextInternal()
          },
          analyticsEvents = flexi.flexiModel.general?.analytics?.getErrorAsList()
        )
        // The running presentation and its job are left untouched.
        return
      }

      // Only the newest request keeps running, so two pipelines never race to show.
      displayFlexiJob?.cancel()
      displayFlexiJob = lifecycleScope.launch(LibraryModule.mainITGDispatcher) {
        Logger.d(this@FlexiController::class.java.simpleName, "root instance: ${Integer.toHexString(System.identityHashCode(root.invoke()))},\n" +
                "display id=${flexi.id}, podItemId=${flexi.podItemId}")

        cancelPrepInternal()
        // Placeholder with zero geometry and no duration. It serves data processing and validation
        // until the real presentation is built from the measured view.
        var flexiPresentation = FlexiMainComponent.FlexiPresentation(
          flexi = flexi,
          interactionMetadata = interactionOptions.interactionMetadata,
          x = 0,
          y = 0,
          width = 0,
          height = 0,
          schedulingType = interactionOptions.schedulingType,
          getDuration = null,
          estimateCurrentVideoPosition = estimateCurrentVideoPosition,
          estimateCurrentRelativePosition = estimateCurrentRelativePosition,
        )
        val resolvedFlexi = try {
          val processedFlexis = vastFlexiProcessor.processVastFlexi(flexiPresentation.flexi, flexiPresentation)
          val firstVastFlexi = processedFlexis?.firstOrNull()
          val resolvedFlexi = if (firstVastFlexi != null) {
            // A wrapper-only model is replaced by the first flexi VAST resolved. The original's
            // data is still processed against the new presentation, and if that throws, the
            // original's data is dropped instead of aborting.
            if (flexiPresentation.flexi.flexiModel.hasVastWrapperRequestOnly()) {
              val copiedOriginalFlexi = flexiPresentation.flexi
              flexiPresentation =
                flexiPresentation.copy(flexi = firstVastFlexi)
              try {
                dataManager.processJson(copiedOriginalFlexi.flexiModel.data, flexiPresentation, false)
              } catch (e: Exception) {
                copiedOriginalFlexi.flexiModel.data = null
              }
            }
            firstVastFlexi
          }
          else {
            // Without a VAST result, the flexi's own data is processed and it is shown as is.
            dataManager.processJson(flexi.flexiModel.data, flexiPresentation)
            flexi
          }
          // Released on both the success and the failure path.
          flexiXMLDataRetriever.release()
          resolvedFlexi
        } catch (e: Exception) {
          flexiXMLDataRetriever.release()
          // Any failure while resolving skips this flexi and tries the next available pod.
          launchNextAvailableFlexiPod(flexi, interactionOptions)
          return@launch
        }
        flexiPresentation = flexiPresentation.copy(flexi = resolvedFlexi)

        if (!flexiPresentation.flexi.validateModel()) {
          ITGLogger.sendErrorEvent(
            analyticsContext = AnalyticsContext(42, null, "Flexi parsing failed: flexi model is invalid", null),
            callback = flexiPresentation.itgContextInternal,
          )
          launchNextAvailableFlexiPod(flexi, interactionOptions)
          return@launch
        }
        if (flexiPresentation.flexi.flexiModel.hasMultipleMainVideoElements()) {
          ITGLogger.sendErrorEvent(
            analyticsContext = AnalyticsContext(42, null, "Flexi parsing failed: model has multiple main videos", null),
            callback = flexiPresentation.itgContextInternal,
          )
          launchNextAvailableFlexiPod(flexi, interactionOptions)
          return@launch
        }

        val flexiModel =
          flexiVideoChecker.validateVideo(
            flexiPresentation.flexi.flexiModel, flexiPresentation, interactionMetadata)
        if (flexiModel == null) {
          launchNextAvailableFlexiPod(flexi, interactionOptions)
          return@launch
        }
        val validatedFlexi = flexiPresentation.flexi.copy(flexiModel = flexiModel)
        // A missing duration becomes an empty string. It goes through variable substitution first,
        // and a parse result of null rejects the flexi.
        val originalDuration = validatedFlexi.flexiModel.general?.duration ?: ""

        val duration = variableManager.execute(originalDuration, flexiPresentation)
        if (DurationUtils.parseDuration(duration, 15.0) == null) {
          ITGLogger.sendErrorEvent(
            analyticsContext = AnalyticsContext(42, null, "Flexi parsing failed: couldn't parse flexi duration: ${flexiPresentation.flexi.flexiModel.general?.duration}", null),
            callback = flexiPresentation.itgContextInternal,
          )
          launchNextAvailableFlexiPod(flexi, interactionOptions)
          return@launch
        }

        // Conditions are read from the flexi passed in and evaluated against the resolved
        // presentation. A null condition list is passed as an empty one.
        if (!conditionManager.evaluateCondition(
            conditions = flexi.flexiModel.general?.conditions.orEmpty(),
            presentation = flexiPresentation,
          )
        ) {
          ITGLogger.sendErrorEvent(
            analyticsContext = AnalyticsContext(42, null, "Flexi parsing failed: conditions are not satisfied: ${flexiPresentation.flexi.flexiModel.general?.conditions}", null),
            callback = flexiPresentation.itgContextInternal,
          )
          launchNextAvailableFlexiPod(flexi, interactionOptions)
          return@launch
        }
        // If the channel lookup throws, default specs are used, so the memory check still runs.
        val memorySpecs = try {
          RepositoryModule.channelRepository.currentChannel.androidMemorySpecs()
        } catch (e: Exception) { AndroidMemorySpecs.DEFAULT }
        if (!isEnoughMemory(flexiPresentation, memorySpecs, reason = "pre_show_not_ready")) {
          launchNextAvailableFlexiPod(flexi, interactionOptions)
          return@launch
        }

        // Root view geometry is read off the main thread, only while the main thread responds
        val view = root.invoke()
        // A throwing or null build() is reported, and the next pod is tried.
        flexiPresentation = try {
          FlexiMainComponent.FlexiPresentation(
            flexi = validatedFlexi,
            interactionMetadata = interactionOptions.interactionMetadata,
            x = withContext(Dispatchers.IO) {
              // Each coordinate is read separately. If the helper gives null, the value falls back
              // to 0 instead of failing the build.
              runSuspendIfMainThreadIsHealthy(100L, 15, 5000L) {
                // getLocationOnScreen fills index 0 with x and index 1 with y.
                IntArray(2).also { view.getLocationOnScreen(it) }[0]
              }
            } ?: 0,
            y = withContext(Dispatchers.IO) {
              runSuspendIfMainThreadIsHealthy(100L, 15, 5000L) {
                IntArray(2).also { view.getLocationOnScreen(it) }[1]
              }
            } ?: 0,
            width = withContext(Dispatchers.IO) {
              runSuspendIfMainThreadIsHealthy(100L, 15, 5000L) { view.width }
            } ?: 0,
            height = withContext(Dispatchers.IO) {
              runSuspendIfMainThreadIsHealthy(100L, 15, 5000L) { view.height }
            } ?: 0,
            schedulingType = interactionOptions.schedulingType,
            closeable = validatedFlexi.flexiModel.general?.closeable == true,
            estimateCurrentVideoPosition = estimateCurrentVideoPosition,
            estimateCurrentRelativePosition = estimateCurrentRelativePosition,
            memorySpecs = memorySpecs,
          ).build()
        } catch (e: Exception) {
          null
        } ?: run {
          ITGLogger.sendErrorEvent(
            analyticsContext = AnalyticsContext(42, null, "Flexi parsing failed: couldn't build presentation", null),
            callback = flexiPresentation.itgContextInternal,
          )
          launchNextAvailableFlexiPod(flexi, interactionOptions)
          return@launch
        }
        // Set before displayInternal, so the conflict check at the top refuses new requests while
        // this one is being shown.
        this@FlexiController.tempFlexiPresentation = flexiPresentation
        if (displayInternal(
            presentation = flexiPresentation,
            interactionMetadata = interactionOptions.interactionMetadata,
            flexiRenderTime = interactionOptions.absoluteFireTime,
          )
        ) {
          launchNextFlexiPod(flexiPresentation.flexi, interactionOptions)
        }
        else {
          launchNextFlexiPod(flexiPresentation.flexi, interactionOptions)
        }
      }
    } catch (ex: Exception) {
      // Only failures thrown before launch land here. Exceptions inside the launched coroutine are
      // not caught by this try. They are swallowed and printed only when logs are enabled.
      if (LibraryModule.enableLogs) {
        ex.printStackTrace()
      }
    }
  }

}
