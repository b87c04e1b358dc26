package com.galvavio.mobile.ui.video.views

import android.content.Context
import android.util.AttributeSet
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

/**
 * The landscape controls for VOD items, the counterpart of [LivePlayerViewControls] on the same
 * layout: PiP, share, close, ±10 s, play/pause and a seek bar over the whole content, in
 * milliseconds from its start. There is no back-to-live. KsCoreInitializer registers the class for
 * VOD, and KsPlayerView creates it by reflection through the (Context) constructor.
 */
class VodPlayerViewControls @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) :
    KsPlayerControlsView(context, attrs, defStyleAttr) {
    private val binding: ControlsLayoutLiveBinding = ControlsLayoutLiveBinding.inflate(LayoutInflater.from(context), this, true)
    private var thumbnailLayoutListener: View.OnLayoutChangeListener? = null
    // While the user drags the bar, playback progress does not move it.
    private var isTracking = false

    init {
        binding.backToLive.visibility = View.GONE
        binding.pipButton.visibility = if (MainConfig.main.getCurrentBooleanParam("pipEnable") == true) View.VISIBLE else View.GONE
        binding.pipButton.setOnClickListener {
            setPlayerClick(bundleOf("enterPip" to null))
        }
        binding.closeBtn.setOnClickListener {
            setPlayerClick(bundleOf("closeBtn" to null))
        }
        binding.shareBtn.setOnClickListener {
            pause(ActionReport.pause, ReasonReport.share)
            setPlayerClick(bundleOf("shareBtn" to playlist?.videoDetails?.directLink.orEmpty()))
        }
        binding.rewBtn.setOnClickListener {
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
                binding.thumbnailText.text = Utils.msToTimeString_HH_mm_ss(progress.toLong())
                setThumbnailPosition(progress)
            }

            // Playback pauses for the drag, and the seek happens only on release.
            override fun onStartTrackingTouch(seekBar: SeekBar) {
                isTracking = true
                pause(reasonReport = ReasonReport.user)
                binding.centerButtons.visibility = View.INVISIBLE
                binding.topButtons.visibility = View.INVISIBLE
            }

            override fun onStopTrackingTouch(seekBar: SeekBar) {
                isTracking = false
                ksSeekTo(seekBar.progress.toLong())
            }
        })
    }

    // The bar spans the content duration in milliseconds.
    override fun onKsDuration(maxProgress: Int) {
        super.onKsDuration(maxProgress)
        if (maxProgress > 0) binding.progress.max = maxProgress
    }

    override fun onPlayerReady() {
        super.onPlayerReady()
        binding.title.text = playlist?.videoDetails?.episodeName.orEmpty()
    }

    private fun setThumbnailPosition(progress: Int) {
        // Centers the label over the thumb, as in LivePlayerViewControls.
        binding.thumbnailText.x = getScrubberPosition(binding.progress, progress.toLong(), binding.progress.max.toLong()) +
                binding.progress.left + paddingLeft + Utils.convertDipToPixels(context, 16f) -
                binding.thumbnailText.width / 2
    }

    // The Int form carries the content position in milliseconds.
    override fun onProgress(progress: Int) {
        super.onProgress(progress)
        if (!isTracking) binding.progress.progress = progress
        binding.position.text = Utils.msToTimeString_HH_mm_ss(progress.toLong())
        binding.ffwBtn.visibility = if ((binding.progress.max - binding.progress.progress) > 10_000) VISIBLE else INVISIBLE
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        // Positions and shows the label once its layout is stable, as in LivePlayerViewControls.
        // Every size change replaces the previous listener with a new one.
        thumbnailLayoutListener?.let { binding.thumbnailText.removeOnLayoutChangeListener(it) }
        binding.thumbnailText.addOnLayoutChangeListener(object : OnLayoutChangeListener {
            override fun onLayoutChange(v: View, left: Int, top: Int, right: Int, bottom: Int,
                                        oldLeft: Int, oldTop: Int, oldRight: Int, oldBottom: Int) {
                if (left > 0 && left == oldLeft && right > 0 && right == oldRight) {
                    binding.thumbnailText.removeOnLayoutChangeListener(this)
                    setThumbnailPosition(binding.progress.progress)
                    v.visibility = VISIBLE
                }
            }
        }.also { thumbnailLayoutListener = it })
    }

    fun togglePlayPause() {
        if (isPlaying) {
            pause(ActionReport.pause, ReasonReport.user)
            if (KsCoreConfig.params.pauseAdEnable) startTimer(KsCoreConfig.params.pauseAdTime)
        } else {
            stopAdPauseTimer()
            play(ReasonReport.user)
        }
    }

    override fun onContentPlayingChanged(isPlaying: Boolean) {
        super.onContentPlayingChanged(isPlaying)
        binding.playPauseBtn.setImageResource(if (isPlaying) R.drawable.controls_pause else R.drawable.controls_play)
        if (isPlaying) {
            // Restores only the buttons hidden as INVISIBLE by a drag.
            if (binding.centerButtons.visibility == View.INVISIBLE)
                binding.centerButtons.visibility = View.VISIBLE
            if (binding.topButtons.visibility == View.INVISIBLE)
                binding.topButtons.visibility = View.VISIBLE
        }
        // PiP can be entered only while playing.
        binding.pipButton.isEnabled = isPlaying
    }
}
