/*
 * Shows one flexi element's media, either as an ExoPlayer video drawn into a TextureView inside
 * the AspectRatioFrameLayout, or as frames (sprite sheet cells or whole images) that
 * FlexiVideoViewModel emits one by one. proceed stores the model and calls display, which
 * initializes the view model and then sets up video or frames mode; a player error switches to
 * frames mode when canDecodeBitmapNow permits it. Player readiness and the first shown frame both
 * unlock childContentState so waiting code can continue. onReady and onHidden start and stop
 * playback or frame rotation, and onDetachedFromWindow releases the view model and the player.
 */
package com.valnolio.inthegametv.flexi.components.video

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Bitmap
import android.graphics.drawable.BitmapDrawable
import android.view.Gravity
import android.view.TextureView
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import androidx.lifecycle.lifecycleScope
import com.google.android.exoplayer2.ExoPlayer
import com.google.android.exoplayer2.MediaItem
import com.google.android.exoplayer2.PlaybackException
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.ui.AspectRatioFrameLayout
import com.google.android.exoplayer2.video.VideoSize
import com.google.gson.JsonObject
import com.valnolio.inthegametv.di.LibraryModule
import com.valnolio.inthegametv.domain.model.AnalyticsContext
import com.valnolio.inthegametv.error.ITGLogger
import com.valnolio.inthegametv.flexi.FlexiController
import com.valnolio.inthegametv.flexi.FlexiFrameResolver
import com.valnolio.inthegametv.flexi.FlexiMainComponent
import com.valnolio.inthegametv.flexi.components.base.FlexiBaseComponent
import com.valnolio.inthegametv.flexi.components.base.IFlexiWaitable
import com.valnolio.inthegametv.flexi.domain.model.BaseFlexiDesign
import com.valnolio.inthegametv.flexi.domain.model.FlexiElement
import com.valnolio.inthegametv.flexi.domain.model.FlexiVideoMode
import com.valnolio.inthegametv.flexi.mc.DecodePlan
import com.valnolio.inthegametv.flexi.mc.GifPlayer
import com.valnolio.inthegametv.flexi.mc.SpriteView
import com.valnolio.inthegametv.flexi.mc.canDecodeBitmapNow
import com.valnolio.inthegametv.utils.EfficientBitmapDelegate
import com.valnolio.inthegametv.utils.Logger
import com.valnolio.inthegametv.utils.SafeImageView
import com.valnolio.inthegametv.utils.UrlUtils
import kotlin.math.min
import kotlin.math.roundToInt
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.flowOn
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import com.valnolio.inthegametv.flexi.components.base.IFlexiWaitable.Companion.isLocked
import com.valnolio.inthegametv.flexi.components.base.IFlexiWaitable.Companion.tryUnlock
import com.valnolio.inthegametv.utils.runSuspendIfMainThreadIsHealthy

/**
 * Flexi video component
 *
 * @param context context used to create the views
 */
@SuppressLint("ViewConstructor")
class FlexiVideoComponent(context: Context) :
    FlexiBaseComponent<AspectRatioFrameLayout>(context, AspectRatioFrameLayout(context)) {

    /**
     * Bound to this component's lifecycleScope; its currentFrame, framesError, isFramesReady and
     * isVideoFinished flows are collected below in that same scope.
     */
    internal val viewModel =
        FlexiVideoViewModel(context, this.lifecycleScope)

    /**
     * Read only in onReady: when false the component is still marked shown, but neither
     * seek-and-play nor frame rotation is started.
     */
    var playWhenReady = true

    /**
     * Cleared by releaseExo; every setupVideoMode call releases the previous instance before
     * building a new one, so at most one player holds the texture here.
     */
    private var playerInternal: ExoPlayer? = null

    /**
     * Kept so proceed can cancel the previous isFramesReady collector before starting another one
     * for the new model.
     */
    private var framesReadyJob: Job? = null

    /**
     * Size of the frame view, read once on the first sprite frame; displaySpriteFrame draws
     * nothing while either value is null or not positive.
     */
    internal var spriteWidth: Float? = null
    internal var spriteHeight: Float? = null

    private var faltyFrames = 0

    /**
     * Created once by setupTextureView and reused by later setupVideoMode calls, which only toggle
     * its visibility by URL validity.
     */
    private var textureView: TextureView? = null
    /**
     * Bitmap decoded ahead of time by preloadNextBitmap; taken and cleared on the next new frame,
     * and also cleared in display so a new model does not start with an old preload.
     */
    private var nextBitmap: Bitmap? = null
    /**
     * Frame currently on screen, written by both the sprite and the whole-image paths and read
     * when drawing.
     */
    internal var currentBitmap: Bitmap? by EfficientBitmapDelegate()

    /**
     * The texture view is ensured first, then the old player is released before validation, so an
     * invalid URL leaves no player and just hides the texture.
     */
    private suspend fun setupVideoMode(value: String, playInstantly: Boolean) {
        setupTextureView(viewModel.model.designs)

        Logger.d(
            javaClass.simpleName,
            "$this setupVideoMode value=$value, player=$playerInternal, isValidUrl=${UrlUtils.isValidUrl(
                value
            )}"
        )
        releaseExo()
        if (!UrlUtils.isValidUrl(value)) {
            textureView?.visibility = View.GONE
            return
        } else
            textureView?.visibility = View.VISIBLE

        // The listener below captures value, so error reports name the URL of this very player.
        playerInternal = ExoPlayer.Builder(context).build()
        val playerCurrent = playerInternal ?: return
        playerCurrent.setMediaItem(MediaItem.fromUri(value))

        playerCurrent.addListener(object : Player.Listener {
            override fun onVideoSizeChanged(videoSize: VideoSize) {
                super.onVideoSizeChanged(videoSize)
                // Ratio is width over height, e.g. 1920x1080 gives about 1.778, which the layout
                // applies with the resize mode chosen in setupTextureView.
                childComponent.setAspectRatio(videoSize.width.toFloat() / videoSize.height.toFloat())
            }

            override fun onPlaybackStateChanged(playbackState: Int) {
                super.onPlaybackStateChanged(playbackState)
                // State changes and isPlaying changes both go through updateVideoState, which
                // reports position and duration and unlocks on READY.
                updateVideoState()
            }

            override fun onIsPlayingChanged(isPlaying: Boolean) {
                super.onIsPlayingChanged(isPlaying)
                Logger.d(this@FlexiVideoComponent.javaClass.simpleName, "onIsPlayingChanged $isPlaying")
                updateVideoState()
            }

            override fun onPlayerError(error: PlaybackException) {
                // Fallback: report the error, release the player, build the frames view, then
                // check memory off the main thread and start frames on the main dispatcher only if
                // the plan permits; otherwise the frames error reaches the framesError collector
                // as a terminating error.
                super.onPlayerError(error)
                Logger.d(this@FlexiVideoComponent.javaClass.simpleName,
                    "onPlayerError $error, lets fallback to MC")

                flexiPresentation?.let { logPlaybackError(error, value, it) }

                releaseExo()
                setupFramesMode()
                try {
                    lifecycleScope.launch(LibraryModule.secondaryITGDispatcher) {
                        // fall back to frames only when memory allows decoding them
                        val frames = viewModel.model.frames
                        // Missing frame dimensions are passed as 0 by 0; a null plan is treated as
                        // refused because only permitted == true starts frames.
                        val plan = canDecodeBitmapNow(
                            context,
                            frames?.width ?: 0,
                            frames?.height ?: 0,
                            flexiPresentation?.androidMemorySpecs
                        )
                        if (plan?.permitted == true) {
                            withContext(LibraryModule.mainITGDispatcher) {
                                viewModel.initFrameResolver()
                                viewModel.startRotatingFrames()
                            }
                        } else {
                            viewModel.onFramesErrorOccurred(IllegalStateException("Video player can't play video $error and MC is not allowed according to ${flexiPresentation?.androidMemorySpecs}"))
                        }
                    }
                } catch (e: Exception) {
                    // This catch covers a failure to launch the coroutine; exceptions thrown
                    // inside the launched block are not caught here.
                    if (LibraryModule.enableLogs) {
                        e.printStackTrace()
                    }
                    viewModel.onFramesErrorOccurred(IllegalStateException("Video player can't play video $error and MC is not allowed according to ${flexiPresentation?.androidMemorySpecs}, also error occurred"))
                }
            }
        })
        // LOOP repeats the single media item; any other end mode plays once so the player can
        // reach its ended state.
        playerCurrent.repeatMode =
            if ((viewModel.model.contentEndModeAsEnum == FlexiElement.ContentEndMode.LOOP)) {
                ExoPlayer.REPEAT_MODE_ONE
            } else {
                ExoPlayer.REPEAT_MODE_OFF
            }
        playerCurrent.setVideoTextureView(textureView)
        // With playInstantly the video starts as soon as it is prepared; otherwise it auto-starts
        // only when waitOnReady() returns false, leaving the start to onReady.
        if (playInstantly) {
            playerCurrent.playWhenReady = true
            playerCurrent.prepare()
        } else {
            playerCurrent.playWhenReady = !waitOnReady()
            playerCurrent.prepare()
        }
    }

    private fun logPlaybackError(
        error: PlaybackException,
        value: String,
        flexiPresentation: FlexiMainComponent.FlexiPresentation
    ) {
        // Sends an analytics error event carrying the ExoPlayer error code name and the failing
        // URL, routed through the presentation's context and VAST error links.
        ITGLogger.sendErrorEvent(
            AnalyticsContext(
                44,
                null,
                "Content loading failed: ${error.errorCodeName}",
                value
            ),
            flexiPresentation.itgContextInternal,
            flexiPresentation.vastErrorLinks
        )
    }

    /**
     * Both display and the player error fallback call setupFramesMode, and this flag makes sure
     * the frame view and its flow collectors are added once.
     */
    private var isFramesSetup = false

    private fun setupFramesMode() {
        if (isFramesSetup) return
        // Hides the video container so only the frame view is visible.
        childComponent.alpha = 0f
        // A non-empty sheetSize selects SpriteView, which draws a cell of a sheet; otherwise
        // SafeImageView shows whole frames as its background.
        val imageView = if (viewModel.model.frames?.sheetSize?.isNotEmpty() == true) {
            //sprite
            SpriteView(context, null)
        } else {
            SafeImageView(context)
        }
        imageView.layoutParams = FrameLayout.LayoutParams(-1, -1)
        imageView.background = null
        if (viewModel.model.frames?.sheetSize?.isNotEmpty() == true) {
            // Only FIT sprites get a fixed, centered layout size; FILL keeps match_parent and
            // displaySpriteFrame stretches the cell to it.
            if (viewModel.model.designs?.flexiVideoMode == FlexiVideoMode.FIT) {
                (imageView as? SpriteView)?.apply {
                    adjustSizeToFrame(
                        this,
                        viewModel.model.frames?.width!!,
                        viewModel.model.frames?.height!!)
                }
            }
        } else {
            viewModel.model.designs?.apply {
                (imageView as? ImageView)?.scaleType = if (flexiVideoMode == FlexiVideoMode.FIT)
                    ImageView.ScaleType.FIT_CENTER
                else
                    ImageView.ScaleType.FIT_XY
            }
        }
        viewGroup.addView(imageView)

        // A non-null frames error becomes a TerminatingError whose text is the error followed by
        // an underscore and the model value.
        viewModel.framesError.onEach { error ->
            error?.let { flexiError ->
                childContentState.value =
                    IFlexiWaitable.FlexiWaitableState.TerminatingError("$flexiError" + "_" + model?.value)
            }
        }.flowOn(LibraryModule.mainITGDispatcher).launchIn(lifecycleScope)
        // Shared by all emissions of this collector: computed on the first frame and again on
        // every frame whose index is a multiple of 100, e.g. indices 0, 100, 200, so memory
        // changes are noticed without checking each frame.
        var decodePlan: DecodePlan? = null
        viewModel.currentFrame.onEach { bitmapData ->
            Logger.d(javaClass.simpleName, "display frame ${bitmapData?.index}")
            bitmapData?.let {
                if (decodePlan == null || ((it.index) % 100 == 0)) {
                    //recheck again
                    decodePlan = canDecodeBitmapNow(
                        context,
                        viewModel.model.frames?.width!!,
                        viewModel.model.frames?.height!!,
                        flexiPresentation?.androidMemorySpecs
                    )
                }
                Logger.d(javaClass.simpleName, "current decode plan $decodePlan")
                // A refused plan is only logged here; the steps below still run with it.
                if (decodePlan?.permitted == false) {
                    Logger.d(javaClass.simpleName, "decode plan does not allow showing frames")
                }

                val bitmapDataItem = it.bitmapDataItem
                try {
                    if (bitmapDataItem != null) {
                        // The view size is read once, through runSuspendIfMainThreadIsHealthy
                        // called from the IO dispatcher, and then reused for every later frame.
                        if (spriteWidth == null) {
                            withContext(Dispatchers.IO) {
                                runSuspendIfMainThreadIsHealthy(100, 15, 5000) {
                                    spriteWidth = imageView.width.toFloat()
                                    spriteHeight = imageView.height.toFloat()
                                }
                            }
                        }

                        Logger.d(
                            this@FlexiVideoComponent.javaClass.simpleName,
                            "runSuspendIfMainThreadIsHealthy"
                        )
                        Logger.d(
                            this@FlexiVideoComponent.javaClass.simpleName,
                            "runSuspendIfMainThreadIsHealthy inside, newFrame=${bitmapDataItem.newFrame}"
                        )
                        // Only a new frame is decoded; otherwise the same currentBitmap is redrawn
                        // with this item's translation, i.e. another cell of the same sheet.
                        if (bitmapDataItem.newFrame) {
                            // Uses the preloaded bitmap when there is one, else decodes now on
                            // renderFrameDispatcher; nextBitmap is cleared before the next preload
                            // starts so one bitmap is not shown twice.
                            val waitingBitmap = nextBitmap
                            val bitmap =
                                if (waitingBitmap == null) {
                                    withContext(LibraryModule.renderFrameDispatcher) {
                                        buildFrameBitmap(it, decodePlan!!)
                                    }
                                } else {
                                    waitingBitmap
                                }

                            currentBitmap = bitmap
                            nextBitmap = null

                            preloadNextBitmap(it, decodePlan)
                        }
                        Logger.d(
                            this@FlexiVideoComponent.javaClass.simpleName,
                            "runSuspendIfMainThreadIsHealthy inside #2, newFrame=${bitmapDataItem.newFrame}"
                        )

                        (imageView as? SpriteView)?.displaySpriteFrame(
                            currentBitmap,
                            it.index,
                            bitmapDataItem.xTranslation,
                            bitmapDataItem.yTranslation,
                            bitmapDataItem.width,
                            bitmapDataItem.height
                        )
                        // The first sprite frame drawn tells the view model, whose isFramesReady
                        // flow is what proceed watches to unlock the waiting state.
                        if (!viewModel.isFramesReady.value) {
                            Logger.d(javaClass.simpleName, "frames ready")
                            viewModel.onFirstFrameShown()
                        }
                    } else {
                        // Whole-image path: the raw bytes are decoded on the render dispatcher and
                        // set as the view's background drawable.
                        bitmapData.bitmapData?.let { byteArray ->
                            val newFrame = withContext(LibraryModule.renderFrameDispatcher) {
                                buildBitmapFromBytes(byteArray, decodePlan!!)!!
                            }
                            currentBitmap = newFrame
                            withContext(Dispatchers.IO) {
                                runSuspendIfMainThreadIsHealthy(100, 15, 5000) {
                                    imageView.background = BitmapDrawable(resources, currentBitmap)

                                }
                            }
                        }
                    }
                } catch (e: Exception) {
                    // Any decode or draw failure is counted and the frame skipped; its index is
                    // still reported below unless it is a preview.
                    faltyFrames++
                    Logger.d(javaClass.simpleName, "resource is not yet ready ${it.index}")
                }
                // Preview frames are drawn but never passed to onFrameDisplayed.
                if (!it.isPreview) {
                    viewModel.onFrameDisplayed(it.index, it.count)
                }
            }
        }.flowOn(LibraryModule.mainITGDispatcher).launchIn(lifecycleScope)
        isFramesSetup = true
    }

    /**
     * Launched on the main dispatcher so nextBitmap is assigned there while decoding runs on the
     * render dispatcher; the returned Job is not kept.
     */
    private fun preloadNextBitmap(
        newItem: FlexiFrameResolver.BitmapItem,
        decodePlan: DecodePlan?
    ) = lifecycleScope.launch(LibraryModule.mainITGDispatcher) {
        nextBitmap = withContext(LibraryModule.renderFrameDispatcher) {
            preloadBitmap(newItem, decodePlan)
        }
    }

    /**
     * Volume is applied first; then, only while visible, video mode restarts from position 0 and
     * frames mode starts rotation, and onShown is called even when playWhenReady is false.
     */
    override fun onReady() {
        super.onReady()
        // apply the configured sound level when the player accepts it
        playerInternal?.let { player ->
            if (player.availableCommands.contains(24)) {
                viewModel.model.soundAsFloat?.let { player.volume = it }
            }
        }
        if (visibility == VISIBLE) {
            if (playWhenReady) {
                if (viewModel.mode == FlexiVideoViewModel.Mode.VIDEO) {
                    playerInternal?.seekTo(0)
                    playerInternal?.play()
                } else {
                    viewModel.startRotatingFrames()
                }
            }
            viewModel.onShown()
        }
    }

    override fun onHidden() {
        super.onHidden()
        // Pausing keeps the player, so a later onReady can seek and play it again.
        playerInternal?.pause()
        viewModel.stopRotatingFrames()
    }

    override suspend fun proceed(
        model: FlexiElement,
        waitOnReady: Boolean,
        gifPlayer: GifPlayer?,
        flexiPresentation: FlexiMainComponent.FlexiPresentation,
        flexiController: FlexiController
    ) {
        // Raw model and controller are stored before updateModel resolves them; display then gets
        // the resolved model with playInstantly false, so start waits for onReady or waitOnReady.
        this.rawModel = model
        this.flexiController = flexiController
        val updatedModel = updateModel(model, null, null, flexiPresentation)
        super.proceed(updatedModel, waitOnReady, gifPlayer, flexiPresentation, flexiController)

        display(updatedModel, flexiController, false)

        framesReadyJob?.cancel()
        // Unlocks only while the state is still locked, so repeated true emissions do nothing
        // more.
        framesReadyJob = viewModel.isFramesReady.onEach { isReady ->
            if (isReady && childContentState.isLocked()) {
                childContentState.tryUnlock()
            }
        }.flowOn(LibraryModule.mainITGDispatcher).launchIn(lifecycleScope)

        // Every true emission sends a complete analytics event through the controller.
        viewModel.isVideoFinished.onEach { isFinished ->
            if (isFinished) {
                flexiPresentation?.let { flexiController.sendCompleteAnalytics(it) }
            }
        }.flowOn(LibraryModule.mainITGDispatcher).launchIn(lifecycleScope)
    }

    override suspend fun refresh(index: Int?, data: JsonObject?) {
        withContext(Dispatchers.IO) {
            // Re-resolves the raw model for this list index and data, then displays it again.
            runSuspendIfMainThreadIsHealthy(100, 15, 5000, index, data ?: JsonObject())
        }
    }

    /**
     * Drops any preload, initializes the view model with callbacks for completion analytics,
     * clearing closeByTimer when a timeout is cancelled, and showing variables per element, then
     * builds the chosen mode only while visible.
     */
    internal suspend fun display(
        model: FlexiElement,
        flexiController: FlexiController,
        playInstantly: Boolean
    ) {
        Logger.d(javaClass.simpleName, "display value ${model.value}")
        nextBitmap = null
        viewModel.init(
            model, actionScope = flexiPresentation?.actionScope,
            flexiPresentation = flexiPresentation, sendCompletedEvent = {
                flexiPresentation?.let { flexiController.sendCompleteAnalytics(it) }
            }, onCancelTimeoutDelegate = {
                flexiPresentation?.closeByTimer = false
            }, { element ->
                displayVariables(flexiController, model, element)
            }
        )

        if (visibility == VISIBLE) {
            // Every mode other than FRAMES takes the video path, with a null value passed as an
            // empty string.
            if (viewModel.mode != FlexiVideoViewModel.Mode.FRAMES) {
                setupVideoMode(model.value ?: "", playInstantly)
            } else {
                setupFramesMode()
                // Without playInstantly the frame view is only built; rotation is left to onReady.
                if (playInstantly) {
                    viewModel.initFrameResolver()
                    viewModel.startRotatingFrames()
                }
            }
        }
    }

    fun isNotReady() =
        childContentState.value is IFlexiWaitable.FlexiWaitableState.NotReady

    /**
     * Example: view 400x300 and cell 200x100 give ratios 2 and 3; FIT uses 2 for both, so the cell
     * is drawn 400x200 with left 0 and top (300-200)*0.5 = 50, while FILL draws it 400x300.
     */
    private fun SpriteView.displaySpriteFrame(
        bitmap: Bitmap?,
        index: Int,
        xTranslation: Int?,
        yTranslation: Int?,
        width: Int?,
        height: Int?,
        positionX: Float = 0.5F,
        positionY: Float = 0.5F
    ) {
        Logger.d(
            this@FlexiVideoComponent.javaClass.simpleName,
            "displaySpriteFrame $index $xTranslation $yTranslation $width $height $positionX $positionY"
        )
        // If any of these is null the frame is silently not drawn.
        if (bitmap != null && xTranslation != null && yTranslation != null && (width != null) && (height != null)) {
            val spWidth = spriteWidth ?: 0f
            val spHeight = spriteHeight ?: 0f
            if (spWidth <= 0 || spHeight <= 0) {
                return
            }
            val keepAspectRatio =
                viewModel.model.designs?.flexiVideoMode == FlexiVideoMode.FIT
            var widthRatio: Float = spWidth / width
            var heightRatio: Float = spHeight / height
            if (keepAspectRatio) {
                widthRatio = min(widthRatio, heightRatio)
                heightRatio = widthRatio
            }
            val newWidth = width * widthRatio
            val newHeight = height * heightRatio
            val leftSpace = (spWidth - newWidth) * positionX
            val topSpace = (spHeight - newHeight) * positionY
            this.displayFrame(
                bitmap, xTranslation, yTranslation, width, height,
                dstLeft = leftSpace, dstTop = topSpace,
                dstRight = leftSpace + newWidth, dstBottom = topSpace + newHeight
            )
        }
    }

    /**
     * Example: frame 1920x1080 (aspect about 1.778) in an 800x800 rect (aspect 1.0) is wider, so
     * the view becomes 800 wide and 800/1.778 = 450 high; sizes are truncated by toInt.
     */
    private fun adjustSizeToFrame(
        spriteView: SpriteView,
        frameWidth: Int,
        frameHeight: Int
    ) {
        // Missing or zero sizes return early and leave the match_parent layout from
        // setupFramesMode.
        if (frameWidth <= 0 || frameHeight <= 0) return

        val maxW = model?.rect?.widthPixels?.roundToInt() ?: 0
        val maxH = model?.rect?.heightPixels?.roundToInt() ?: 0
        if (maxW == 0 || maxH == 0) return

        val frameAspect = frameWidth.toFloat() / frameHeight.toFloat()
        val containerAspect = maxW.toFloat() / maxH.toFloat()

        val targetW: Int
        val targetH: Int

        if (frameAspect > containerAspect) {
            // Frame is wider than container
            targetW = maxW
            targetH = (maxW / frameAspect).toInt()
        } else {
            // Frame is taller than container (or same aspect)
            targetH = maxH
            targetW = (maxH * frameAspect).toInt()
        }

        // Relies on the FrameLayout.LayoutParams set in setupFramesMode before this call.
        val lp = (spriteView.layoutParams as FrameLayout.LayoutParams).apply {
            width = targetW
            height = targetH
            gravity = Gravity.CENTER
        }
        spriteView.layoutParams = lp
    }


    override fun onClosing(sendCloseEvent: Boolean) {
        super.onClosing(sendCloseEvent)
        viewModel.onClosing()
    }

    override fun onDetachedFromWindow() {
        // Both are freed before the base handles detachment; a later display builds a new player
        // through setupVideoMode.
        viewModel.release()
        releaseExo()
        super.onDetachedFromWindow()
    }

    /**
     * A second call finds null and does nothing.
     */
    private fun releaseExo() {
        playerInternal?.release()
        playerInternal = null
    }

    private fun updateVideoState() {
        val playerCurrent = playerInternal ?: return
        // PLAYING only when READY and actually playing, so buffering, paused and ended all map to
        // NOT_PLAYING.
        val state = if (playerCurrent.playbackState != Player.STATE_READY || !playerCurrent.isPlaying) {
            FlexiVideoViewModel.VideoState.NOT_PLAYING
        } else {
            FlexiVideoViewModel.VideoState.PLAYING
        }
        // READY unlocks even while paused, so a component waiting on its content counts as ready
        // once the video can play.
        if (playerCurrent.playbackState == Player.STATE_READY)
            if (childContentState.isLocked()) {
                childContentState.tryUnlock()
            }
        Logger.d(javaClass.simpleName, "updateVideoState $state")
        viewModel.onVideoStateChanged(state, playerCurrent.currentPosition, playerCurrent.duration)
    }

    private fun setupTextureView(flexiDesign: BaseFlexiDesign?) {
        // Runs once: later calls return here and keep the existing view and resize mode.
        if (textureView != null)
            return
        textureView = TextureView(context)
        textureView?.also {
            if (it.parent == null) {
                childComponent.addView(it)
                it.layoutParams = (it.layoutParams as FrameLayout.LayoutParams).apply {
                    width = -1
                    height = -1
                    gravity = Gravity.CENTER
                }
                childComponent.layoutParams = (childComponent.layoutParams as FrameLayout.LayoutParams).apply {
                    gravity = Gravity.CENTER
                }
                // FIT gives RESIZE_MODE_FIT, fitting the whole video inside; otherwise
                // RESIZE_MODE_FILL stretches it; with no design the layout keeps its default mode.
                flexiDesign?.apply {
                    childComponent.resizeMode =
                        if (flexiVideoMode == FlexiVideoMode.FIT)
                            AspectRatioFrameLayout.RESIZE_MODE_FIT
                        else
                            AspectRatioFrameLayout.RESIZE_MODE_FILL
                }
            }
        }
    }

}
