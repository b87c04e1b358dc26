package com.galvavio.mobile.ui.feed

import android.transition.AutoTransition
import android.transition.TransitionManager
import android.util.Log
import android.util.TypedValue
import android.view.View
import android.view.ViewGroup
import android.view.animation.AccelerateDecelerateInterpolator
import androidx.constraintlayout.widget.ConstraintSet
import androidx.lifecycle.MutableLiveData
import com.galvavio.mobile.ui.R
import com.galvavio.mobile.ui.databinding.FeedAdItemBinding
import com.jalnovan.kscore.config.KsCoreConfig
import com.jalnovan.kscore.feed.model.AdFeedItem
import com.jalnovan.kscore.feed.model.BaseFeedItem
import com.jalnovan.kscore.feed.view.BaseAdFeedVH
import com.jalnovan.kscore.feed.view.ReadMoreClickableTextView
import com.jalnovan.kscore.helpers.BaseFeedCallBacks
import com.jalnovan.kscore.ksplayer.helpers.ReasonReport

/**
 * FeedAdItemVH is a class that extends BaseAdFeedVH and is responsible for
 * managing the UI and interactions of an ad item in a video feed.
 *
 * @param binding The view binding for the ad item layout.
 * @param isMute LiveData to observe and manage the mute state.
 * @param isAutoSwipeEnabled A flag indicating whether auto-swipe is enabled.
 * @param callBacks Callbacks for feed-related actions.
 */
class FeedAdItemVH(

    private val binding: FeedAdItemBinding,
    val isMute: MutableLiveData<Boolean>,
    val isAutoSwipeEnabled: Boolean,
    private val callBacks: BaseFeedCallBacks) : BaseAdFeedVH(binding.root, callBacks) {

    /**
     * Set once a timed reveal of the advertiser link has been tried, so onTimerTick does not retry
     * it on every tick. bind clears it so a recycled holder can reveal the link again.
     */
    private var isAdvertiserLinkLocked = false

    /**
     * Checks if the advertiser link is visible by evaluating its height.
     *
     * @return true if the advertiser link is visible, false otherwise.
     */
    fun isAdvertiserLinkVisible() = binding.advertiserLink.height > 0

    /**
     * Binds the ad feed item data to the associated view in template.
     *
     * @param feedItem The feed item to bind.
     */
    override fun bind(feedItem: BaseFeedItem) {
        super.bind(feedItem)

        // Throws ClassCastException for any other item type, so this holder must only receive
        // items bound to ITEM_TYPE_AD.
        feedItem as AdFeedItem

        //Reset advertiser state
        isAdvertiserLinkLocked = false

        // A missing asset becomes an empty string, so the blank checks below treat absent and
        // empty text the same way.
        val adLink = feedItem.ad.getText("URL") ?: ""
        val linkOverly = feedItem.ad.getText("Call_To_Action") ?: ""

        /**
         * Show or hide the advertiser link based on its validity and player state.
         */
        if (isPlayerIdle || adLink.isBlank() || linkOverly.isBlank())
            // While the player is idle or either text is blank, the link stays collapsed.
            // handleAdLinkFlach may expand it later once playback passes adLinkDelay.
            hideAdvertiserLink()
        else
            showAdvertiserLink()

        binding.advertiserLink.text = linkOverly
        binding.advertiserLink.setOnClickListener {
            if (!adLink.isNullOrBlank())
            {
                Log.d("checkAdPlay", "**** FeedAdItemVH: pause from url click")
                pause(ReasonReport.click, false)
                callBacks.onItemClick(adLink.toString(), "")

                // Explicitly pause video
                mediaView.mediaContent?.videoController?.pause()
            }
        }

        /**
         * Disables the progress bar and resets its max.
         */
        binding.progressBar.isEnabled = false
        // A max of 0 marks the bar as not yet sized. onPlay reads the duration only while max is
        // 0.
        binding.progressBar.max = 0

        /**
         * Configure the Read More feature for the ad description.
         */
        binding.maskBg.visibility = if (binding.description.isExpanded) View.VISIBLE else View.GONE
        binding.maskBg.setOnClickListener {
            closeReadMore(true)

        }

        val description = (feedItem.ad.getText("BODY") ?: "")
        if(!description.isBlank())
            binding.description.init(description.toString(), "",1, object : ReadMoreClickableTextView.Companion.ReadMoreClickableTextViewCallbacks {
                override fun onTextViewExpanded(byUser: Boolean) {
                    binding.maskBg.visibility = View.VISIBLE
                }
                override fun onTextViewCollapsed(user: Boolean) {
                    binding.maskBg.visibility = View.GONE
                }
                override fun onHyperlinkClick() {

                }
            })

        binding.description.visibility = if (description.isBlank()) View.GONE else View.VISIBLE

        /**
         * Set the advertiser name and initialize other UI elements.
         */
        val adName = feedItem.ad.getText("ADV_NAME")?:""
        binding.reporter.visibility = if (adName.isBlank()) View.GONE else View.VISIBLE
        binding.reporter.text = adName

        /**
         * Set the flach text and the advertiser logo.
         */
        binding.flach.text = flachText
        binding.reporterImage.setImageWithTag("ADV_LOGO")

        /**
         * Ensure the reporter's image is clipped to its outline.
         */
        binding.reporterImage.clipToOutline = true

        /**
         * Handle immediate mute operation
         */
        isMute.value?.let {
            mediaView.mediaContent?.videoController?.mute(it) }

        binding.volumeButton.alpha = 0f
        // Assumes isMute already holds a value before the first bind; a null value throws here.
        setVolumeIcon(isMute.value!!)
        binding.volumeButton.setOnClickListener {
            // Toggles the shared LiveData rather than the controller, so every holder built with
            // the same isMute sees the change.
            isMute.postValue(!isMute.value!!)
        }

        binding.playIcon.alpha = 0f
    }

    /**
     * Checks if the progress bar should be started.
     *
     * @return true if the porogress bar should be started, false otherwise.
     */
    override fun shouldStartProgress() = progressRunnable == null && didLoad

    /**
     * Handles the play action for the ad video.
     *
     * Calls the default implementation in [BaseAdFeedVH.play] to start the playback.
     * After initiating playback, this function delegates volume management to [handleVolume],
     * which ensures that the video's mute configuration set by the view model is respected.
     */
    override fun play()
    {
        super.play()
        // Re-applies the current mute state after the base play starts the video.
        handleVolume(isMute.value!!)
    }

    /**
     * Stops playback of the ad video and resets the progress bar().
     *
     * @param reason The reason for stopping playback.
     */
    override fun stop(reason: ReasonReport)
    {
        super.stop(reason)
        // Clearing max makes the next onPlay size the bar from the duration again.
        binding.progressBar.max = 0
        binding.progressBar.progress = 0
    }

    /**
     * Handle the detachment of the ad view.
     *
     * This function is called when the ad view is detached from the window.
     * It hides the volume button and closes the "Read More" text if it is expanded.
     */
    override fun onDetach()
    {
        super.onDetach()
        binding.volumeButton.alpha = 0f
        if(binding.description.isExpanded)
            binding.description.toggleReadMore(false)
    }

    /**
     * Closes the "Read More" text if it is expanded.
     *
     * This function checks if the text in the description view is expanded.
     * If it is, the text is toggled to collapse it.
     *
     * @param byUser indicates if the user triggered the action.
     */
    fun closeReadMore(byUser:Boolean)
    {
        if(binding.description.isExpanded)
            binding.description.toggleReadMore(byUser)
    }

    override fun handleVolume(isMute: Boolean, shouldReport:Boolean)
    {
        val videoController = mediaView.mediaContent?.videoController
        // Nothing changes, the icon included, when there is no controller or it is already in the
        // requested state.
        if(videoController == null || videoController.isMuted == isMute)
            return

        /**
         * Apply the muted state to the media content if available.
         */
        videoController.mute(isMute)
        setVolumeIcon(isMute)
    }

    /**
     * Sets the volume icon based on the mute state.
     *
     * @param isMute A boolean indicating whether the audio is muted.
     */
    fun setVolumeIcon(isMute: Boolean) {
        binding.volumeButton.setImageResource(if (isMute) R.drawable.sound_off else R.drawable.sound_on)
    }

    /**
     * Called on each timer tick to update the UI and check for ad link display.
     */
    override fun onTimerTick() {
        super.onTimerTick()
        val playing = isPlaying
        val time = mediaView.mediaContent?.currentTime
        val duration = mediaView.mediaContent?.duration
        Log.d("onTimerTick", "isPlaying = ${playing} | onTimerTick: time = ${time} | duration = ${duration}")

        // A null or zero time is skipped, so the bar and the link reveal wait until playback has
        // advanced.
        time?.let { current ->
            if (current > 0)
            {
                setProgress(current)
                handleAdLinkFlach(current)
            }
        }
    }

    /**
     * Sets the progress of the video playback in the progress bar.
     *
     * @param position The current playback position.
     */
    private fun setProgress(position: Float) {
        // Scaled by 1000, like max in onPlay, so the bar keeps the position/duration ratio. For
        // example, 2.5 of 10.0 gives 2500 of 10000.
        binding.progressBar.progress = (position * 1000).toInt()
    }

    /**
     * Handles when the ad link should be shown.
     *
     * @param position The current playback position.
     */
    private fun handleAdLinkFlach(position: Float) {
        // Runs at most once per bind. The lock is set before the asset check, so blank assets are
        // not re-read on later ticks.
        if (position >= KsCoreConfig.params.adLinkDelay && !isAdvertiserLinkVisible() && !isAdvertiserLinkLocked) {
            isAdvertiserLinkLocked = true
            val adLink = feedItem?.ad?.getText("URL")?:""
            val linkOverly = feedItem?.ad?.getText("Call_To_Action")?:""
            if(!adLink.isBlank() && !linkOverly.isNullOrBlank())
                enterAdvertiserLinkWihAnimation()
        }
    }

    /**
     * Handles the actions when the video playback starts.
     *
     * This function overrides the base class onPlay method and performs the following actions:
     * - If the progress bar's max value is 0, it sets the maximum value of the progress bar
     *   based on the video duration.
     * - Fades out the play icon.
     * - If the volume button is currently invisible, it fades it in.
     */
    override fun onPlay() {
        // Sizes the bar only on the first onPlay after bind or stop, while max is still 0.
        if(binding.progressBar.max == 0)
        {
            mediaView.mediaContent?.let {
                val duration = it.duration
                binding.progressBar.max = (duration * 1000).toInt()
            }
        }
        binding.playIcon.fadeOut()
        // The volume button is faded in only when hidden, which happens after bind or onDetach.
        if (binding.volumeButton.alpha == 0f)
        {
            binding.volumeButton.fadeIn()
        }
        super.onPlay()
    }

    /**
     * Handles the actions when the video playback is paused.
     *
     * This function overrides the base class onPause method and performs the following actions:
     * - Fades in the play icon if the view is fully visible and not scrolling.
     */
    override fun onPause() {
        // The play icon stays hidden while the list scrolls or the item is only partly on screen.
        if(isFullyVisible() && !isScrolling())
        {
            binding.playIcon.fadeIn()
        }
        super.onPause()
    }

    /**
     * Called when the video playback ends.
     *
     *
     * If conditions are met, invokes the callback to play the next feed item.
     */
    override fun onVideoEnd() {
        // Call the onVideoEnd method from the parent class
        super.onVideoEnd()

        // Check if auto-swipe should be performed
        if (shouldAutoSwipe())
            // Asks the callbacks to move to the adapter position after this one.
            callBacks.onPlayerFinish(absoluteAdapterPosition + 1)
    }

    /**
     * Checks if auto-swipe should be performed based on certain conditions.
     *
     * @return `true` if auto-swipe is enabled, and the feed item's player index is within the limit.
     */
    private fun shouldAutoSwipe(): Boolean {
        // A missing playerIndex counts as -1. With a limit of 3, indices 0 and 1 auto-swipe and
        // index 2 does not.
        val isUnderLimit = (feedItem?.playerIndex?:-1) + 1 < KsCoreConfig.params.feedAutoSwipeLimit
        return isAutoSwipeEnabled && isUnderLimit
    }

    /**
     * Enters advertiser link wih animation
     */
    fun enterAdvertiserLinkWihAnimation() {

        // Heights are given in dp and converted to pixels, then truncated. For example, 12dp at
        // density 2.0 gives 24px.
        val set = ConstraintSet()
        set.clone(binding.root)
        // Set desired constraints
        set.constrainHeight(
            binding.advertiserLinkPaddingsBottom.id,
            TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP,
                12f,
                binding.root.resources.displayMetrics
            )
                .toInt()
        )
        set.constrainHeight(
            binding.advertiserLinkPaddingsTop.id,
            TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP,
                2f,
                binding.root.resources.displayMetrics
            )
                .toInt()
        )
        set.constrainHeight( binding.advertiserLink.id, ConstraintSet.WRAP_CONTENT)

        set.constrainHeight(
            binding.arrow.id,
            TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP,
                18f,
                binding.root.resources.displayMetrics
            )
                .toInt()
        )
        // An explicit 300 ms eased transition is used here; showAdvertiserLink uses the platform
        // default transition.
        val transition = AutoTransition().apply {
            interpolator = AccelerateDecelerateInterpolator()
            duration = 300
        }

        TransitionManager.beginDelayedTransition(binding.root, transition)
        set.applyTo(binding.root)
    }

    /**
     * Enters advertiser link wih animation
     */
    fun showAdvertiserLink() {

        val set = ConstraintSet()
        set.clone(binding.root)
        // Set desired constraints
        set.constrainHeight(
            binding.advertiserLinkPaddingsBottom.id,
            TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP,
                12f,
                binding.root.resources.displayMetrics
            )
                .toInt()
        )
        set.constrainHeight(
            binding.advertiserLinkPaddingsTop.id,
            TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP,
                2f,
                binding.root.resources.displayMetrics
            )
                .toInt()
        )
        set.constrainHeight( binding.advertiserLink.id, ConstraintSet.WRAP_CONTENT)

        set.constrainHeight(
            binding.arrow.id,
            TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP,
                18f,
                binding.root.resources.displayMetrics
            )
                .toInt()
        )
        // Uses the default AutoTransition, so the layout change during bind still animates.
        TransitionManager.beginDelayedTransition(binding.root)
        set.applyTo(binding.root)
    }

    /**
     * function used to hide the advertiser button with animation
     */
    fun hideAdvertiserLink() {
        // Zero heights collapse the link rows, which makes isAdvertiserLinkVisible return false
        // and lets the timed reveal run.
        val set = ConstraintSet()
        set.clone(binding.root)

        // Set desired constraints
        set.constrainHeight(binding.advertiserLinkPaddingsBottom.id, 0)
        set.constrainHeight(binding.advertiserLinkPaddingsTop.id, 0)
        set.constrainHeight( binding.advertiserLink.id, 0)
        set.constrainHeight( binding.arrow.id, 0)

        TransitionManager.beginDelayedTransition(binding.root)
        set.applyTo(binding.root)
    }

    /**
     * Fades out the View (animate the alpha to 0)
     */
    private fun View.fadeOut(alpha: Float = 0f) {
        // Both fades last 200 ms. A later animate() call on the same view replaces a fade that is
        // still running.
        this.animate().alpha(alpha).setDuration(200).start()
    }

    /**
     * Fades in the View (animate the alpha to 1)
     */

    private fun View.fadeIn(alpha: Float = 1f) {
        this.animate().alpha(alpha).setDuration(200).start()
    }

    /**
     * Collapses the description when the item finishes exiting.
     */
    override fun onFinishExit()
    {
        super.onFinishExit()
        // Passes false so the collapse is reported as not triggered by the user.
        closeReadMore(false)
    }
}
