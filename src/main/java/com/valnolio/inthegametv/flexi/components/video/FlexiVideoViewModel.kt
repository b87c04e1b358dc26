/*
 * Drives one flexi video element in one of two modes: normal video playback reported through state
 * callbacks, or a frame-by-frame mode in which decoded bitmaps are loaded in batches and rotated
 * on a timer. init picks the mode and must run before any other call, since the lateinit model is
 * read everywhere. In frame mode, initFrameResolver fills allFrames and framesQueue,
 * startRotatingFrames drains the queue into currentFrame, and the UI reports back through
 * onFrameDisplayed. Both modes turn playback progress into START, quartile and COMPLETE events via
 * sendEvent, which sends each event at most once per instance using sentEvents and the mutex.
 */
package com.valnolio.inthegametv.flexi.components.video

import android.content.Context
import android.os.Handler
import android.os.Looper
import androidx.lifecycle.LifecycleCoroutineScope
import com.google.gson.JsonElement
import com.valnolio.inthegametv.di.LibraryModule
import com.valnolio.inthegametv.domain.model.AnalyticsContext
import com.valnolio.inthegametv.error.ITGLogger
import com.valnolio.inthegametv.error.ITGLogger.ITGContextInternal
import com.valnolio.inthegametv.flexi.FlexiFrameResolver
import com.valnolio.inthegametv.flexi.FlexiFrameResolver.BitmapItem
import com.valnolio.inthegametv.flexi.FlexiMainComponent
import com.valnolio.inthegametv.flexi.data.NetworkCallExecutorImpl
import com.valnolio.inthegametv.flexi.domain.FlexiAnalyticsImpl
import com.valnolio.inthegametv.flexi.domain.IFlexiAnalytics
import com.valnolio.inthegametv.flexi.domain.model.FlexiElement
import com.valnolio.inthegametv.flexi.domain.model.FlexiVideoAnalytics.FlexiVideoEvent
import com.valnolio.inthegametv.flexi.domain.model.FlexiVideoMetadata
import com.valnolio.inthegametv.utils.Logger
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.async
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.flowOn
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlin.math.roundToLong

internal class FlexiVideoViewModel(
    context: Context,
    private val lifecycleScope: LifecycleCoroutineScope,
) {
    private val resolver: FlexiFrameResolver = FlexiFrameResolver(context)

    val errorContext: AnalyticsContext? get() = resolver.errorContext
    private val videoEventScheduler = Handler(Looper.getMainLooper())

    // sent event - to prevent duplication
    private val sentEvents = mutableListOf<FlexiVideoEvent>()

    internal val flexiAnalytics: IFlexiAnalytics = FlexiAnalyticsImpl(NetworkCallExecutorImpl())
    private val _currentFrame = MutableStateFlow<BitmapItem?>(null)
    val currentFrame: StateFlow<BitmapItem?> = _currentFrame.asStateFlow()

    private val _isFramesReady = MutableStateFlow(false)
    val isFramesReady: StateFlow<Boolean> = _isFramesReady.asStateFlow()

    private val _isVideoFinished = MutableStateFlow(false)
    val isVideoFinished: StateFlow<Boolean> = _isVideoFinished.asStateFlow()

    internal val _framesError = MutableStateFlow<Throwable?>(null)
    val framesError: StateFlow<Throwable?> = _framesError.asStateFlow()

    private var _mode: Mode = Mode.VIDEO
    val mode: Mode get() = _mode

    internal val allFrames: MutableList<BitmapItem> = mutableListOf()
    internal val framesQueue: MutableList<BitmapItem> = mutableListOf()
    private var frameLoadingJob: Job? = null
    private var frameRotatingJob: Job? = null
    private var actionScope: CoroutineScope? = null
    internal var flexiPresentation: FlexiMainComponent.FlexiPresentation? = null
    private var onCancelTimeoutDelegate: () -> Unit = {}
    internal var processVariables: suspend (JsonElement) -> List<String> = { emptyList() }
    internal var sendCompletedEvent: suspend () -> Unit = { }

    enum class Mode { VIDEO, FRAMES }
    lateinit var model: FlexiElement

    fun init(
        flexiElement: FlexiElement,
        actionScope: CoroutineScope?,
        flexiPresentation: FlexiMainComponent.FlexiPresentation?,
        sendCompletedEvent: suspend () -> Unit,
        onCancelTimeoutDelegate: () -> Unit,
        processVariablesDelegate: suspend (JsonElement) -> List<String>,
    ) {
        this.sendCompletedEvent = sendCompletedEvent
        this.actionScope = actionScope
        this.flexiPresentation = flexiPresentation
        this.processVariables = processVariablesDelegate
        this.onCancelTimeoutDelegate = onCancelTimeoutDelegate
        this.model = flexiElement
        // Both branches call onCancelTimeoutDelegate for CLOSE_FLEXI: the frame branch does it
        // inside initFrameResolver.
        if (model.useMCVideo()) {
            _mode = Mode.FRAMES
            initFrameResolver()
        } else {
            _mode = Mode.VIDEO
            if (model.contentEndModeAsEnum == FlexiElement.ContentEndMode.CLOSE_FLEXI) {
                onCancelTimeoutDelegate()
            }
        }
    }

    fun onShown() {
        sendEvent(FlexiVideoEvent.IMPRESSION)
    }

    fun onClosing() {
        sendEvent(FlexiVideoEvent.COMPLETE)
    }

    fun onFirstFrameShown() {
        _isFramesReady.value = true
    }

    fun onFramesErrorOccurred(error: Exception) {
        _framesError.value = error
    }

    fun initFrameResolver() {
        // Lists are reset so a repeated call starts from an empty set rather than appending
        // duplicate frames.
        allFrames.clear()
        framesQueue.clear()

        if (model.contentEndModeAsEnum == FlexiElement.ContentEndMode.CLOSE_FLEXI) {
            onCancelTimeoutDelegate()
        }

        _mode = Mode.FRAMES
        frameLoadingJob?.cancel()
        // With a null actionScope nothing is launched and no frames ever load.
        frameLoadingJob = actionScope?.launch(LibraryModule.mainITGDispatcher) {
            val itgContextInternal = flexiPresentation?.itgContextInternal ?: { ITGContextInternal.DEFAULT }
            resolver.resolve(
                videoUrl = model.value!!,
                flexiVideoMetadata = model.frames ?: FlexiVideoMetadata.DEFAULT,
                lastModified = model.lastModified,
                batchSize = 30,
                itgContextInternalResolver = itgContextInternal,
                vastErrorLinks = flexiPresentation?.vastErrorLinks,
                manifest = model.manifest,
                onManifestResolved = { manifest -> model.manifest = manifest }
            ).flowOn(Dispatchers.IO)
                .catch {
                    _framesError.value = it
                    if (LibraryModule.enableLogs) {
                        it.printStackTrace()
                    }
                }.onEach {
                    // Only the first non-empty batch sets currentFrame, so a frame shows before
                    // rotation starts; it is copied with newFrame = true so getNextBitmap treats
                    // it as the start of a new frame.
                    if (allFrames.isEmpty() && it.isNotEmpty()) {
                        _currentFrame.value = it.first().let { first -> first.copy(bitmapDataItem = first.bitmapDataItem?.copy(newFrame = true)) }
                    }
                    // Batches are appended to both lists, so a rotation already running picks up
                    // new frames from framesQueue as they arrive.
                    allFrames.addAll(it)
                    framesQueue.addAll(it)
                }.launchIn(this)
        }
    }

    fun stopRotatingFrames() {
        frameRotatingJob?.cancel()
    }

    fun startRotatingFrames() {
        if (mode == Mode.VIDEO) return
        frameRotatingJob?.cancel()
        // Each start refills the queue from every frame loaded so far and replays from the first
        // one; frames loaded later still reach the queue through the loader.
        frameRotatingJob = lifecycleScope.launch(LibraryModule.rotationDispatcher) {
            framesQueue.clear()
            framesQueue.addAll(allFrames)
            while (coroutineContext.isActive) {
                val nextFrame = framesQueue.getOrNull(0)
                // A frame without bitmap data is published but not waited on, so the loop moves
                // straight to the next frame.
                if (nextFrame != null && nextFrame.bitmapData == null){
                    framesQueue.removeAt(0)
                    _currentFrame.value = nextFrame
                } else if (nextFrame != null) {
                    framesQueue.removeAt(0)
                    _currentFrame.value = nextFrame
                    Logger.d(this@FlexiVideoViewModel::class.java.simpleName, "rotate frames: produce frame ${nextFrame.index}")
                    delay(nextFrame.duration)
                } else {
                    // The queue is empty, either exhausted or still loading, so the loop polls
                    // every 100 ms instead of spinning.
                    delay(100)
                }
            }
        }
    }

    fun onFrameDisplayed(index: Int, count: Int) {
        if (count == 0) return
        Logger.d(this::class.java.simpleName, "onFrameDisplayed $index $count")
        // Integer percentages decide the quartiles. For count 8, index 2 gives 2*100/8 = 25, which
        // sends FIRST_QUARTILE. Index 7 is the last frame and sends COMPLETE. With count 1, index
        // 0 sends both START and COMPLETE.
        _isVideoFinished.value = (index == count - 1)

        if (index == 0) sendEvent(FlexiVideoEvent.START)
        if (index > 0 && (index * 100 / count) >= 25) sendEvent(FlexiVideoEvent.FIRST_QUARTILE)
        if (index > 0 && (index * 100 / count) >= 50) sendEvent(FlexiVideoEvent.MIDPOINT)
        if (index > 0 && (index * 100 / count) >= 75) sendEvent(FlexiVideoEvent.THIRD_QUARTILE)
        if (index == count - 1) {
            sendEvent(FlexiVideoEvent.COMPLETE)
            reportContentReachedEnd()
        }
    }

    fun onVideoStateChanged(videoState: VideoState, position: Long, duration: Long) {
        Logger.d(this::class.java.simpleName, "$this onVideoStateChanged $videoState $position $duration")
        // Pending quartile timers are dropped on every state change, so a pause stops them firing;
        // on resume they are scheduled again from the new position.
        videoEventScheduler.removeCallbacksAndMessages(null)
        if (videoState == VideoState.PLAYING) {
            // Repeated reports at position 0 are harmless, because sendEvent drops events already
            // sent.
            if (position == 0L || !sentEvents.contains(FlexiVideoEvent.START)) {
                sendEvent(FlexiVideoEvent.START)
            } else if (position >= duration && duration > 0L) {
                sendEvent(FlexiVideoEvent.COMPLETE)
            }
            scheduleEvent(FlexiVideoEvent.FIRST_QUARTILE, percentile = 0.25f, position, duration)
            scheduleEvent(FlexiVideoEvent.MIDPOINT, percentile = 0.5f, position, duration)
            scheduleEvent(FlexiVideoEvent.THIRD_QUARTILE, percentile = 0.75f, position, duration)
            scheduleEvent(FlexiVideoEvent.COMPLETE, percentile = 1f, position, duration)
        } else {
            // A non-playing state at or past the end counts as finished; a zero duration never
            // does, which avoids a false end before the media length is known.
            if (position >= duration && duration > 0L) {
                sendEvent(FlexiVideoEvent.COMPLETE)
                _isVideoFinished.value = true
                reportContentReachedEnd()
            }
        }
    }

    private fun reportContentReachedEnd() {
        try {
            // Locals capture the current model and presentation for the launched coroutine.
            // Reading the lateinit model before init throws, and the catch below absorbs that.
            val model = model
            val flexiPresentation = flexiPresentation
            lifecycleScope.launch(LibraryModule.internalLogITGDispatcher) {
                flexiPresentation?.itgContextInternal?.let { itgContextInternal ->
                    ITGLogger.sendLogEvent(
                        "Content reached end",
                        mapOf("url" to model.value, "manifest" to model.manifest),
                        itgContextInternal
                    )
                }
            }

        } catch (e: Exception) {
            if (LibraryModule.enableLogs) {
                e.printStackTrace()
            }
        }
    }

    private fun reportContentStartedPlaying() {
        try {
            val model = model
            val flexiPresentation = flexiPresentation
            lifecycleScope.launch(LibraryModule.internalLogITGDispatcher) {
                flexiPresentation?.itgContextInternal?.let { itgContextInternal ->
                    ITGLogger.sendLogEvent(
                        "Content playing",
                        mapOf("url" to model.value, "manifest" to model.manifest),
                        itgContextInternal
                    )
                }
            }

        } catch (e: Exception) {
            if (LibraryModule.enableLogs) {
                e.printStackTrace()
            }
        }
    }

    fun getNextBitmap(index: Int): BitmapItem? {
        try {
            // Returns the first frame after index that is marked newFrame. index -1 searches the
            // whole list; a smaller index makes drop throw, and the catch returns null.
            return allFrames.drop(index + 1).firstOrNull { it?.bitmapDataItem?.newFrame == true }
        } catch (e: Exception) {
            e.printStackTrace()
            return null
        }
    }

    /**
     * sentEvents is kept, so events already sent are not repeated if playback resumes on this
     * instance.
     */
    fun release() {
        frameLoadingJob?.cancel()
        frameRotatingJob?.cancel()
        videoEventScheduler.removeCallbacksAndMessages(null)
        allFrames.clear()
        framesQueue.clear()
    }

    private fun scheduleEvent(
        flexiVideoEvent: FlexiVideoEvent,
        percentile: Float,
        position: Long,
        duration: Long
    ) {
        // Delay is the event's target time minus the current position. For duration 10000 and
        // position 4000, MIDPOINT fires after 5000 - 4000 = 1000 ms. FIRST_QUARTILE gets -1500,
        // and Handler runs a negative delay at once. The sentEvents check only avoids extra posts;
        // sendEvent repeats the check under the mutex.
        if (duration > 0L && !sentEvents.contains(flexiVideoEvent)) {
            videoEventScheduler.postDelayed({
                sendEvent(flexiVideoEvent)
            }, (duration * percentile - position).roundToLong())
        }
    }

    /**
     * Serialises sendEvent, so the check on sentEvents and the add happen as one step across
     * concurrent callers.
     */
    val mutex = Mutex()

    private fun sendEvent(
        flexiVideoEvent: FlexiVideoEvent
    ) {
        // Each call gets its own scope, so the sending work is detached from the caller and the
        // lifecycle.
        CoroutineScope(LibraryModule.secondaryITGDispatcher).launch {
            mutex.withLock {
                if (!sentEvents.contains(flexiVideoEvent)) {
                    Logger.d(this@FlexiVideoViewModel::class.java.simpleName, "sendEvent $flexiVideoEvent")
                    sentEvents.add(flexiVideoEvent)
                    if (flexiVideoEvent == FlexiVideoEvent.START) {
                        reportContentStartedPlaying()
                    }
                    // coroutineScope does not return until both child tasks finish, so the mutex
                    // stays held until the completed callback and the analytics emit are done.
                    // Events therefore go out one at a time, in lock order.
                    coroutineScope {
                        val dl = async {
                            try {
                                // Only COMPLETE triggers sendCompletedEvent; a failure there is
                                // swallowed so it cannot block the analytics emit.
                                if (flexiVideoEvent == FlexiVideoEvent.COMPLETE) {
                                    sendCompletedEvent()
                                }
                            } catch (_: Exception) {
                            }
                        }
                        dl.start()
                        val deferred = async {
                            try {
                                // A null from toFlexiAnalyticsEvent skips the emit. A null
                                // videoAnalytics or flexiPresentation throws at the !! and is
                                // caught, so the event is still marked sent but nothing is
                                // emitted.
                                val resolved = model.videoAnalytics!!.toFlexiAnalyticsEvent(
                                    event = flexiVideoEvent,
                                    processVariable = processVariables
                                ) ?: return@async null
                                flexiAnalytics.emit(flexiVideoEvent.toString(), resolved, flexiPresentation!!)
                            } catch (_: Exception) {
                            }
                        }
                        deferred.start()
                    }
                }
            }
        }
    }

    /**
     * Callers pass PLAYING while the player runs; any other report, such as a pause or the end, is
     * NOT_PLAYING.
     */
    enum class VideoState { PLAYING, NOT_PLAYING }
}
