/*
 * Builds the controls overlay for a live stream. It has buttons for picture-in-picture, close,
 * share, 10-unit jumps, play/pause and back-to-live, plus a seek bar whose value is a millisecond
 * offset from dvrStartTimeUTC. onPlayerReady sizes the bar to the DVR window, or calls noDvr to
 * hide the timeline when the window is too short or has no start. onProgress then refreshes the
 * labels and the back-to-live and fast-forward buttons from how far the bar sits below its max.
 * Dragging pauses playback and hides the button groups, and onContentPlayingChanged shows them
 * again once playback resumes.
 */
package com.galvavio.mobile.ui.video.views

import android.content.Context
import android.content.res.Configuration
import android.util.AttributeSet
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.widget.SeekBar
import androidx.core.os.bundleOf
import com.galvavio.mobile.ui.R
import com.galvavio.mobile.ui.configs.MainConfig
import com.galvavio.mobile.ui.databinding.ControlsLayoutLiveBinding
import com.galvavio.mobile.ui.helpers.Utils
import com.jalnovan.kscore.config.KsCoreConfig
import com.jalnovan.kscore.ksplayer.helpers.ActionReport
import com.jalnovan.kscore.ksplayer.helpers.ReasonReport
import com.jalnovan.kscore.ksplayer.view.KsPlayerControlsView

class LivePlayerViewControls @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr:Int = 0) :
    KsPlayerControlsView(context, attrs, defStyleAttr) {
    private val binding: ControlsLayoutLiveBinding = ControlsLayoutLiveBinding.inflate(LayoutInflater.from(context), this, true)
    /**
     * Holds the listener added on the last size change, so the next size change can remove it
     * before adding its own.
     */
    private var thumbnailLayoutListener: View.OnLayoutChangeListener? = null
    init {
        // A null config value counts as disabled, because only an exact true shows the button.
        binding.pipButton.visibility = if (MainConfig.main.getCurrentBooleanParam("pipEnable") == true) View.VISIBLE else View.GONE
        binding.pipButton.setOnClickListener {
            setPlayerClick(bundleOf("enterPip" to null))
        }
        binding.closeBtn.setOnClickListener {
            setPlayerClick(bundleOf("closeBtn" to null))
        }
        binding.shareBtn.setOnClickListener {
            // Playback pauses with the share reason before the link is handed on, and a missing
            // link becomes an empty string.
            pause(ActionReport.pause, ReasonReport.share)
            setPlayerClick(bundleOf("shareBtn" to playlist?.videoDetails?.directLink.orEmpty()))
        }
        binding.rewBtn.setOnClickListener {
            // The bar moves by 10000 ms at once, and SeekBar clamps it to 0. The programmatic
            // change fires onProgressChanged, which moves the time label.
            binding.progress.progress = binding.progress.progress - 10000
            jump(-10)
        }
        binding.playPauseBtn.setOnClickListener {
            togglePlayPause()
        }
        binding.ffwBtn.setOnClickListener {
            binding.progress.progress = binding.progress.progress + 10000
            jump(10)
        }
        binding.thumbnailText.clipToOutline = true
        binding.progress.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
                Log.d("checkProgress", "onProgressChanged: progress = $progress | max = ${seekBar.max}")
                // The label shows wall-clock time as window start plus offset, so an offset of
                // 120000 reads two minutes after dvrStartTimeUTC.
                binding.thumbnailText.text = Utils.utcToTimeString_HH_mm(dvrStartTimeUTC + progress)
                setThumbnailPosition(progress)
            }

            override fun onStartTrackingTouch(seekBar: SeekBar) {
                // The button groups become INVISIBLE, which is the only state
                // onContentPlayingChanged restores.
                pause(reasonReport = ReasonReport.dvr)
                binding.centerButtons.visibility = View.INVISIBLE
                binding.topButtons.visibility = View.INVISIBLE
            }

            override fun onStopTrackingTouch(seekBar: SeekBar) {
                ksSeekTo(seekBar.progress.toLong())
            }
        })
        binding.backToLive.setOnClickListener {
            seekToLive()
        }
    }

    override fun onInitialized() {
        super.onInitialized()
    }

    override fun onPlayerReady() {
        super.onPlayerReady()

        // A max of 100 is the SeekBar default, so the window is applied only while the bar has not
        // been sized yet. In the noDvr path max stays 100, and a later ready call repeats the
        // check.
        if (binding.progress.max == 100 && contentDuration > 0) {
            // The window length in ms is truncated to Int for the bar's max.
            val dvr = (dvrEndTimeUTC - dvrStartTimeUTC).toInt()
            Log.d("checkNoDVR", "onPlayerReady: dvrStartTimeUTC = $dvrStartTimeUTC | dvr dur = $dvr | threshold = ${300_000} | isDVR = ${dvr.isDVR}")
            // For example, a 240000 ms window hides the timeline, while a 600000 ms window sets
            // max to 600000 and puts the bar at the live end.
            if ((dvrStartTimeUTC == 0L || dvr.isNotDVR)) {
                noDvr()
            } else {
                binding.progress.max = dvr
                binding.progress.progress = binding.progress.max
                binding.position.text = Utils.utcToTimeString_HH_mm(dvrStartTimeUTC)
            }
            binding.title.text = playlist?.videoDetails?.episodeName.orEmpty()
        }
    }

    private fun setThumbnailPosition(progress: Int) {
        // The label's x is the scrubber's pixel offset, plus the bar's left edge, this view's left
        // padding and 16dp, minus half the label's width, which centres the label over the
        // scrubber.
        binding.thumbnailText.x = getScrubberPosition(binding.progress, progress.toLong(), binding.progress.max.toLong()) +
                binding.progress.left + paddingLeft + Utils.convertDipToPixels(context, 16f) -
                binding.thumbnailText.width / 2
    }

    override fun onProgress(progress: Long) {
        super.onProgress(progress)
        Log.d("investigateTCL", "onProgress: dvrStartTimeUTC = $dvrStartTimeUTC | dvrEndTimeUTC = $dvrEndTimeUTC | duartion = ${Utils.msToTimeString_HH_mm_ss(dvrEndTimeUTC - dvrStartTimeUTC)}")
        binding.position.text = Utils.utcToTimeString_HH_mm(dvrStartTimeUTC)
        // Here progress is formatted directly as a UTC time, unlike the seek bar's offsets.
        binding.thumbnailText.text = Utils.utcToTimeString_HH_mm(progress)
        // Back-to-live appears once the bar is at least 60000 ms below its max. Fast-forward stays
        // visible only while more than 10000 ms remain, and INVISIBLE keeps its layout space.
        binding.backToLive.visibility = if ((binding.progress.max - binding.progress.progress >= 60_000) ) View.VISIBLE else View.GONE
        binding.ffwBtn.visibility = if((binding.progress.max - binding.progress.progress) > 10_000) VISIBLE else INVISIBLE
    }



    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        // Every size change replaces the previous listener with a new one. It removes itself once the
        // label has a stable, positive layout.
        thumbnailLayoutListener?.let { binding.thumbnailText.removeOnLayoutChangeListener(it) }
        binding.thumbnailText.addOnLayoutChangeListener(object : OnLayoutChangeListener {
            override fun onLayoutChange(
                v: View,
                left: Int,
                top: Int,
                right: Int,
                bottom: Int,
                oldLeft: Int,
                oldTop: Int,
                oldRight: Int,
                oldBottom: Int
            ) {
                Log.d("checkThumbnailText", "width = ${v.width} | left = $left |  oldLeft = $oldLeft | right = $right | oldRight = $oldRight")
                // The label is repositioned and shown only after two layouts in a row report the
                // same positive left and right, so its width is settled when it is centred.
                if (left > 0 && left == oldLeft && right > 0 && right == oldRight) {
                    binding.thumbnailText.removeOnLayoutChangeListener(this)
                    setThumbnailPosition(binding.progress.progress)
                    v.visibility = VISIBLE
                }
            }
        }.also { thumbnailLayoutListener = it })
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        Log.d("checkThumbnailText", "onConfigurationChanged width = ${binding.thumbnailText.width}")
    }

    fun togglePlayPause(){
        if(isPlaying){
            pause(ActionReport.pause, ReasonReport.user)
            // The pause ad follows a user's pause once the configured time has passed.
            if (KsCoreConfig.params.pauseAdEnable) startTimer(KsCoreConfig.params.pauseAdTime)
        }else{
            // Resuming cancels any pending pause-ad timer, so the ad cannot fire during playback.
            stopAdPauseTimer()
            play(ReasonReport.user)
        }
    }

    override fun onContentPlayingChanged(isPlaying: Boolean) {
        super.onContentPlayingChanged(isPlaying)
        binding.playPauseBtn.setImageResource(if(isPlaying) R.drawable.controls_pause
        else R.drawable.controls_play)
        if (isPlaying) {
            if(binding.centerButtons.visibility == View.INVISIBLE)
                binding.centerButtons.visibility = View.VISIBLE
            if(binding.topButtons.visibility == View.INVISIBLE)
                binding.topButtons.visibility = View.VISIBLE
        }

        binding.pipButton.isEnabled = isPlaying
    }

    fun seekToLive(){
        // "unset" position: seeks to the live edge
        ksSeekTo(-9223372036854775807L, false, ActionReport.live_rt, ReasonReport.none)
        // The bar jumps to its max right away rather than waiting for the next onProgress.
        binding.progress.progress = binding.progress.max
        binding.backToLive.visibility = View.GONE
    }

    override fun onControlsVisibilityChange(visibility: Int) {
        Log.d("checkVisibility", "onVisibilityChanged: $visibility")
        // When the controls hide, the time label is kept visible, but only when the bar's max is a
        // real DVR window. After noDvr, max is 100, so the label stays gone.
        if (visibility == View.GONE && binding.progress.max.isDVR) {
            binding.thumbnailText.visibility = VISIBLE
        }
    }

    /**
     * This hides only the timeline pieces, and the title, play/pause and top buttons remain.
     */
    fun noDvr(){
        binding.progress.visibility = View.GONE
        binding.thumbnailText.visibility = View.GONE
        binding.backToLive.visibility = View.GONE
        binding.rewBtn.visibility = View.GONE
        binding.ffwBtn.visibility = View.GONE
        binding.position.visibility = View.GONE
    }

    val Int.isNotDVR: Boolean
        get() = !isDVR

    // a DVR window counts only when longer than five minutes (ms)
    val Int.isDVR: Boolean
        get() = this > 300_000
}
