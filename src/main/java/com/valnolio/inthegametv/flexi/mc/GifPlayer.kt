/*
 * Plays animated frame sequences, either sprite-sheet cells or whole bitmaps, into ImageViews,
 * keeping one state entry per target view. preparePlayback replaces any earlier state for the
 * view, starts the frame loader and launches two collectors on the lifecycle scope: one decodes
 * and shows each frame published on currentFrame, the other starts the rotation loop whenever
 * isReady turns true. The rotation loop cycles a queue copied from allFrames, publishing one frame
 * at a time and waiting its duration. isReady needs the waitable state to be Ready and the
 * preparing flag to be cleared, which commitOnReady does for every state. prepare only pre-caches
 * a source, and release cancels every job and drops all states.
 */
package com.valnolio.inthegametv.flexi.mc

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Matrix
import android.view.Gravity
import android.widget.FrameLayout
import android.widget.ImageView
import androidx.lifecycle.LifecycleCoroutineScope
import com.valnolio.inthegametv.di.LibraryModule
import com.valnolio.inthegametv.domain.model.AndroidMemorySpecs
import com.valnolio.inthegametv.error.ITGLogger
import com.valnolio.inthegametv.flexi.FlexiFrameResolver
import com.valnolio.inthegametv.flexi.components.base.IFlexiWaitable
import com.valnolio.inthegametv.flexi.components.base.IFlexiWaitable.Companion.tryUnlock
import com.valnolio.inthegametv.flexi.domain.model.FlexiVideoMetadata
import com.valnolio.inthegametv.flexi.domain.model.FlexiVideoRect
import com.valnolio.inthegametv.utils.EfficientBitmapDelegate
import com.valnolio.inthegametv.utils.Logger
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.onEach
import kotlin.math.roundToInt

class GifPlayer(private val context: Context) {

    /**
     * One resolver is shared by every state and serves both pre-caching in prepare and frame
     * loading in initFrameResolver.
     */
    private val resolver = FlexiFrameResolver(context)
    /**
     * preparePlayback removes any entry for the same ImageView before adding a new one, so the map
     * holds at most one state per view.
     */
    private val mcStates = mutableMapOf<MCKey, MCState>()
    /**
     * Keys of pre-cache calls still running, so repeated prepare calls for the same source do not
     * start a second pre-cache.
     */
    private val prepareList = mutableListOf<String>()

    /**
     * Clearing the preparing flag lets isReady become true for states whose waitable state is
     * already Ready, which starts their rotation; the others start later, when they reach Ready.
     */
    fun commitOnReady() {
        mcStates.values.forEach {
            it.notifyPreparingIsOver()
        }
    }

    fun release() {
        mcStates.values.forEach {
            it.release()
        }
        mcStates.clear()
    }

    fun preparePlayback(
        imageView: ImageView,
        waitableState: MutableStateFlow<IFlexiWaitable.FlexiWaitableState>,
        gifUrl: String,
        flexiVideoMetadata: FlexiVideoMetadata,
        lastModified: String?,
        lifecycleScope: LifecycleCoroutineScope,
        isPreparing: Boolean,
        manifest: FlexiFrameResolver.Manifest?,
        objectFit: Boolean,
        flexiVideoRect: FlexiVideoRect,
        itgContextInternalResolver: suspend () -> ITGLogger.ITGContextInternal,
        vastErrorLinks: List<String>,
        androidMemorySpecs: AndroidMemorySpecs?
    ) {

        // The lookup is by target view, so a new source on the same view replaces the old playback
        // and its jobs are cancelled before new ones start.
        val prevState = mcStates.entries.firstOrNull { it.key.target == imageView }
        if (prevState != null) {
            mcStates.remove(prevState.key)
            Logger.d(
                javaClass.simpleName,
                "preparePlayback $imageView remove key ${prevState.key}, states ${mcStates.map { it.key.target }}"
            )
            prevState.value.release()
        }
        Logger.d(
            javaClass.simpleName,
            "preparePlayback $imageView create new instance, states ${mcStates.map { it.key.target }}"
        )

        val (key, state) = initFrameResolver(
            imageView,
            gifUrl,
            lastModified,
            waitableState,
            lifecycleScope,
            flexiVideoMetadata,
            isPreparing,
            objectFit,
            flexiVideoRect,
            itgContextInternalResolver,
            vastErrorLinks,
            manifest
        )

        mcStates[key] = state

        // A non-empty sheetSize means sprite-sheet playback: MATRIX scale type lets
        // displaySpriteFrame choose which cell is visible, and objectFit also shrinks the view
        // layout to the frame aspect ratio.
        if (!flexiVideoMetadata.sheetSize.isNullOrEmpty()) {
            imageView.scaleType = ImageView.ScaleType.MATRIX
            if (state.objectFit) {
                adjustSizeToFrame(
                    imageView,
                    state,
                    flexiVideoMetadata.width,
                    flexiVideoMetadata.height
                )
            }
        } else {
            // Whole-frame bitmaps: FIT_XY stretches to fill the view, FIT_CENTER keeps the aspect
            // ratio and leaves margins.
            imageView.scaleType = if (objectFit) {
                ImageView.ScaleType.FIT_XY
            } else {
                ImageView.ScaleType.FIT_CENTER
            }
        }
        // Captured by the collector lambda below, so the plan persists across emissions of this
        // one collector only.
        var decodePlan: DecodePlan? = null

        val collectFramesJob =
            state.currentFrame.onEach { item ->
                if (item == null) {
                    return@onEach
                }

                // The plan is computed on the first non-null frame and again at indexes 0, 100,
                // 200 and so on, so with a 30-frame loop it is recomputed each time index 0 comes
                // round.
                if (decodePlan == null || item.index % 100 == 0) {
                    // refresh the decode plan every 100 frames
                    decodePlan = canDecodeBitmapNow(
                        context,
                        flexiVideoMetadata.width,
                        flexiVideoMetadata.height,
                        androidMemorySpecs ?: AndroidMemorySpecs.DEFAULT
                    )
                    Logger.d(javaClass.simpleName, "decode plan updated")
                }

                if (item.bitmapData != null) {
                    try {
                        // bitmapDataItem marks a sprite-sheet frame: the sheet bitmap is decoded
                        // only when newFrame is set, while every frame moves the matrix to its own
                        // cell.
                        if (item.bitmapDataItem != null) {
                            with(item.bitmapDataItem) {
                                if (newFrame) {
                                    state.currentBitmap = item.bitmapData?.let {
                                        // Decoding runs on the render dispatcher, and
                                        // setImageBitmap runs after the withContext block returns
                                        // to the collector's lifecycle-scope context.
                                        withContext(LibraryModule.renderFrameDispatcher) {
                                            FlexiFrameResolver.buildBitmap(it, decodePlan!!)
                                        }
                                    }
                                    state.currentBitmap?.let {
                                        imageView.setImageBitmap(it)
                                    }
                                }
                                displaySpriteFrame(
                                    imageView,
                                    xTranslation,
                                    yTranslation,
                                    width,
                                    height,
                                    mcState = state
                                )
                            }


                        } else {
                            state.currentBitmap =  item.bitmapData?.let {
                                withContext(LibraryModule.renderFrameDispatcher) {
                                    FlexiFrameResolver.buildBitmap(it, decodePlan!!)
                                }
                            }
                            state.currentBitmap?.let {
                                imageView.setImageBitmap(it)
                            }
                        }
                    } catch (e: Exception) {
                        Logger.d(
                            javaClass.simpleName,
                            "resource is not yet ready ${item.index}"
                        )
                    }
                } else {
                    Logger.d(
                        javaClass.simpleName,
                        "deferred is null ${item.index}"
                    )
                }
            }.launchIn(lifecycleScope)

        // Stored so MCState.release can cancel it.
        state.observingFramesJob = collectFramesJob

        // isReady is distinct-until-changed, so each change to true restarts rotation from the
        // first frame; a change to false does not stop a loop that is already running.
        val startRotatingJob = state.isReady.onEach {
            if (it) {
                startRotatingFrames(state, lifecycleScope)
            }
        }.launchIn(lifecycleScope)

        state.observingReadyStateJob = startRotatingJob
    }

    /**
     * The early return matches only value and metadata, so a source that is already playing is not
     * pre-cached again whatever its lastModified.
     */
    suspend fun prepare(
        value: String,
        lastModified: String?,
        flexiVideoMetadata: FlexiVideoMetadata,
        itgContextInternalResolver: suspend () -> ITGLogger.ITGContextInternal,
        vastErrorLinks: List<String>
    ) {
        // already playing this source
        if (mcStates.any { it.key.value == value && it.key.frames == flexiVideoMetadata }) {
            return
        }
        // The key includes lastModified and the metadata's string form, so the same URL with other
        // metadata or another lastModified is pre-cached separately.
        val prepareKey = "${value}_${lastModified}_$flexiVideoMetadata"
        if (prepareList.contains(prepareKey)) {
            return
        }
        prepareList.add(prepareKey)
        // The finally block removes the key whether preCache succeeds or throws, so a failed
        // pre-cache can be retried; the exception still reaches the caller.
        try {
            resolver.preCache(
                value,
                flexiVideoMetadata,
                lastModified,
                itgContextInternalResolver,
                vastErrorLinks
            )
        } finally {
            prepareList.remove(prepareKey)
        }
    }

    private fun initFrameResolver(
        imageView: ImageView,
        value: String,
        lastModified: String?,
        waitableState: MutableStateFlow<IFlexiWaitable.FlexiWaitableState>,
        lifecycleScope: LifecycleCoroutineScope,
        flexiVideoMetadata: FlexiVideoMetadata,
        isPreparing: Boolean,
        objectFit: Boolean,
        flexiVideoRect: FlexiVideoRect,
        itgContextInternalResolver: suspend () -> ITGLogger.ITGContextInternal,
        vastErrorLinks: List<String>,
        manifest: FlexiFrameResolver.Manifest? = null
    ): Pair<MCKey, MCState> {

        val key = MCKey(value, flexiVideoMetadata, imageView)

        // Both lists are owned by the new state: the loader fills allFrames, and the rotation loop
        // copies them into framesQueue.
        val allFrames: MutableList<FlexiFrameResolver.BitmapItem> = mutableListOf()
        val framesQueue: MutableList<FlexiFrameResolver.BitmapItem> = mutableListOf()
        val state = MCState(waitableState, allFrames, framesQueue, isPreparing, objectFit, flexiVideoRect)
        // Each list emitted by resolve replaces allFrames wholesale and calls notifyFramesReady;
        // on an error the state changes to a terminating error only if it is still NotReady.
        state.loadingJob = lifecycleScope.launch(LibraryModule.mainITGDispatcher) {
            resolver.resolve(
                key.value,
                flexiVideoMetadata,
                lastModified,
                30,
                itgContextInternalResolver,
                vastErrorLinks,
                manifest
            )
                .catch { e ->
                    state.notifyErrorState()
                    if (LibraryModule.enableLogs) {
                        e.printStackTrace()
                    }
                }
                .onEach { frames ->
                    state.allFrames.clear()
                    state.allFrames.addAll(frames)
                    state.notifyFramesReady()
                }
                .launchIn(this)
        }

        return key to state
    }

    private fun startRotatingFrames(
        mcState: MCState,
        lifecycleScope: LifecycleCoroutineScope
    ) {
        // Cancelling first prevents two loops from feeding the same queue when isReady turns true
        // again.
        mcState.rotatingJob?.cancel()
        mcState.rotatingJob = lifecycleScope.launch(LibraryModule.rotationDispatcher) {
            // The queue starts from a fresh copy of allFrames; while it is empty the loop polls
            // every 100 ms.
            mcState.framesQueue.clear()
            mcState.framesQueue.addAll(mcState.allFrames)
            while (coroutineContext.isActive) {
                val item = mcState.framesQueue.getOrNull(0)
                if (item != null && (item.bitmapData == null)) {
                    // skip bitmap if it is not ready
                    mcState.framesQueue.removeAt(0)
                    // Reaching the last index appends another full copy of allFrames, which loops
                    // playback; with count 3, removing index 2 queues 0, 1, 2 again. Frames
                    // without bitmap data are skipped with no delay.
                    if (item.index == item.count - 1) {
                        mcState.refreshQueue()
                    }
                } else if (item != null) {
                    // show bitmap
                    mcState.framesQueue.removeAt(0)
                    if (item.index == item.count - 1) {
                        mcState.refreshQueue()
                    }
                    // currentFrame is a StateFlow, so a collector slower than the rotation sees
                    // only the latest frame and the frames in between are dropped.
                    mcState.updateCurrentFrame(item)
                    delay(item.duration)
                } else {
                    // wait till frames will be ready
                    delay(100)
                }
            }
        }
    }

    /**
     * Maps the sprite cell at xTranslation, yTranslation of size width by height onto the view.
     * Nothing changes if any value is null or the view has no size yet. Example: view 200x100,
     * cell 100x100 at x 300: without objectFit scaleX is 2, scaleY is 1 and translateX is (200 -
     * 200) * 0.5 - 600 = -600. With objectFit the scale is 1 on both axes and translateX is (200 -
     * 100) * 0.5 - 300 = -250, which centres the cell with 50 px on each side.
     */
    private fun displaySpriteFrame(
        imageView: ImageView,
        xTranslation: Int?,
        yTranslation: Int?,
        width: Int?,
        height: Int?,
        positionX: Float = 0.5f,
        positionY: Float = 0.5f,
        mcState: MCState
    ) {
        val matrix = Matrix()

        val objectFit = mcState.objectFit

        xTranslation?.let {
            yTranslation?.let {
                width?.let {
                    height?.let {
                        val viewWidth = imageView.width.toFloat()
                        val viewHeight = imageView.height.toFloat()
                        if (viewWidth <= 0 || viewHeight <= 0) return

                        val scaleX = viewWidth / width.toFloat()
                        val scaleY = viewHeight / height.toFloat()

                        // A null scaleMin selects independent axis scaling, which stretches the
                        // cell to fill the view.
                        val scaleMin = if (objectFit) minOf(scaleX, scaleY) else null

                        matrix.reset()

                        if (scaleMin == null) {
                            matrix.setScale(scaleX, scaleY)
                            val translateX =
                                (viewWidth - width.toFloat() * scaleX) * positionX - xTranslation * scaleX
                            val translateY =
                                (viewHeight - height.toFloat() * scaleY) * positionY - yTranslation * scaleY
                            matrix.postTranslate(translateX, translateY)
                        } else {
                            matrix.setScale(scaleMin, scaleMin)
                            val translateX =
                                (viewWidth - width.toFloat() * scaleMin) * positionX - xTranslation * scaleMin
                            val translateY =
                                (viewHeight - height.toFloat() * scaleMin) * positionY - yTranslation * scaleMin
                            matrix.postTranslate(translateX, translateY)
                        }

                        imageView.imageMatrix = matrix
                    }
                }
            }
        }
    }

    /**
     * Fits a box of the frame's aspect ratio inside flexiVideoRect and centres it. Example: frame
     * 1600x900 and rect 1000x1000 give an aspect of 1.78, which is above 1, so the height becomes
     * 1000 / 1.78 = 562 and the layout is 1000x562.
     */
    private fun adjustSizeToFrame(
        view: ImageView,
        mcState: MCState,
        frameWidth: Int,
        frameHeight: Int
    ) {
        if (frameWidth <= 0 || frameHeight <= 0) return

        var targetWidth = mcState.flexiVideoRect.widthPixels.roundToInt()
        var targetHeight = mcState.flexiVideoRect.heightPixels.roundToInt()

        // Sizes below half a pixel round to 0, and the method returns here so it never divides by
        // zero.
        if (targetWidth == 0 || targetHeight == 0) return

        val aspectRatio = frameWidth.toFloat() / frameHeight

        if (aspectRatio > targetWidth.toFloat()/targetHeight.toFloat()) {
            targetHeight = (targetWidth / aspectRatio).toInt()
        } else {
            targetWidth = (targetHeight * aspectRatio).toInt()
        }

        // The cast throws unless the view's layout params are FrameLayout params.
        val params = view.layoutParams as FrameLayout.LayoutParams
        params.width = targetWidth
        params.height = targetHeight
        params.gravity = Gravity.CENTER

        view.layoutParams = params
    }


    /**
     * Per-view playback state shared by the loader, the rotation loop and both collectors. As a
     * data class its toString also supplies the terminating error message.
     */
    data class MCState(
        val waitableState: MutableStateFlow<IFlexiWaitable.FlexiWaitableState>,
        val allFrames: MutableList<FlexiFrameResolver.BitmapItem>,
        val framesQueue: MutableList<FlexiFrameResolver.BitmapItem>,
        val isPreparingValue: Boolean,
        val objectFit: Boolean,
        val flexiVideoRect: FlexiVideoRect
    ) {

        var currentBitmap: Bitmap? by EfficientBitmapDelegate()
        var loadingJob: Job? = null
        var rotatingJob: Job? = null
        var observingReadyStateJob: Job? = null
        var observingFramesJob: Job? = null

        private val _currentFrame = MutableStateFlow<FlexiFrameResolver.BitmapItem?>(null)
        val currentFrame = _currentFrame.asStateFlow()

        private val _isPreparing = MutableStateFlow(isPreparingValue)
        /**
         * Emits true only while the waitable state is Ready and preparing has been cleared, and
         * emits only when that result changes.
         */
        val isReady = waitableState.combine(_isPreparing) { waitableState, isPreparing ->
            waitableState to isPreparing
        }.map { (waitableState, isPreparing) ->
            waitableState == IFlexiWaitable.FlexiWaitableState.Ready && !isPreparing
        }.distinctUntilChanged()

        fun updateCurrentFrame(item: FlexiFrameResolver.BitmapItem?) {
            _currentFrame.value = item
        }

        /**
         * Appends to the queue without clearing it, so any frames still queued play before the new
         * cycle.
         */
        fun refreshQueue() {
            framesQueue.addAll(allFrames)
        }

        /**
         * Only a NotReady state becomes a terminating error; a Ready or already failed state is
         * left as it is.
         */
        fun notifyErrorState() {
            if (waitableState.value is IFlexiWaitable.FlexiWaitableState.NotReady) {
                waitableState.value =
                    IFlexiWaitable.FlexiWaitableState.TerminatingError(this.toString())
            }
        }

        fun notifyFramesReady() {
            waitableState.tryUnlock()
        }

        fun notifyPreparingIsOver() {
            _isPreparing.value = false
        }

        /**
         * Jobs are cancelled before the lists are cleared and the bitmap is dropped.
         */
        fun release() {
            rotatingJob?.cancel()
            loadingJob?.cancel()
            observingFramesJob?.cancel()
            observingReadyStateJob?.cancel()
            framesQueue.clear()
            allFrames.clear()
            currentBitmap = null
        }
    }

    /**
     * A data class, so keys compare by source, metadata and target view together.
     */
    data class MCKey(val value: String, val frames: FlexiVideoMetadata, val target: ImageView)
}
