/*
 * Binds one video feed entry to its full-screen card and keeps that card in step with the player
 * supplied by the base holder. bind fills the authors, the link or promo row, the expandable
 * description and the relative date, and wires the mute, share and link clicks. Playback callbacks
 * then drive the rest: onPlayerReady sizes the seek bar, onPlay enables seeking, onTimerTick moves
 * progress, and onPause and stop dim or reset the card. Mute state lives in the isMute LiveData: a
 * tap posts the new value and sets shouldReport, and handleVolume later applies it to the player.
 */
package com.galvavio.mobile.ui.feed

import android.annotation.SuppressLint
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.util.TypedValue
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.SeekBar
import androidx.core.view.isVisible
import androidx.lifecycle.MutableLiveData
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.CircleCrop
import com.bumptech.glide.request.RequestOptions
import com.galvavio.mobile.ui.R
import com.galvavio.mobile.ui.configs.MainConfig
import com.galvavio.mobile.ui.databinding.FeedItemBinding
import com.jalnovan.kscore.feed.model.BaseFeedItem
import com.jalnovan.kscore.feed.model.FeedItem
import com.jalnovan.kscore.feed.model.Place
import com.jalnovan.kscore.feed.view.BaseVideoFeedVH
import com.jalnovan.kscore.feed.view.ReadMoreClickableTextView
import com.jalnovan.kscore.helpers.BaseFeedCallBacks
import com.jalnovan.kscore.helpers.Utils
import com.jalnovan.kscore.ksplayer.helpers.ActionReport
import com.jalnovan.kscore.ksplayer.helpers.DisplayReport
import com.jalnovan.kscore.ksplayer.helpers.ReasonReport
import com.jalnovan.kscore.theme.Theme
import java.time.Instant
import java.time.LocalDateTime
import java.time.ZoneId
import java.time.format.DateTimeFormatter
import java.time.temporal.ChronoUnit

/**
 * isMute is read on every bind and play and written only by the mute button; isAutoSwipeEnabled
 * forces numberOfViews to 1 on each bind.
 */
class FeedItemVH(
    private val binding: FeedItemBinding,
    val isMute: MutableLiveData<Boolean>,
    val isAutoSwipeEnabled: Boolean,
    private val callBacks: BaseFeedCallBacks
) :
    BaseVideoFeedVH(binding.root, callBacks) {

    /**
     * True only from a user's mute tap until the next handleVolume, which clears it; changeVolume
     * passes it to toggleMute so only user-caused toggles are reported.
     */
    var shouldReport = false

    @SuppressLint("SetTextI18n")
    override fun bind(feedItem: BaseFeedItem) {
        super.bind(feedItem)
        // Any BaseFeedItem that is not a FeedItem makes this cast throw ClassCastException.
        val item = feedItem as FeedItem
        val screenHeight = itemView.context.resources.displayMetrics.heightPixels
        // Caps the description at half the screen, so a 2400 px tall display allows 1200 px.
        binding.description.maxHeight = (screenHeight * 0.5f).toInt()
        fadeIn(binding.bottomGrad)
        fadeIn(binding.topGrad)
        if (isAutoSwipeEnabled) {
            ksplayItem.numberOfViews = 1
        }

        // Clears any seek listener and disables the bar from an earlier binding; seeking becomes
        // possible again only when onPlay calls initSeek.
        binding.progressBar.setOnSeekBarChangeListener(null)
        binding.progressBar.isEnabled = false
        ksplayItem.mute = isMute.value == true
        // The report state and mask follow whatever expanded state the description view already
        // holds, so a view still expanded from an earlier item stays consistent.
        ksplayItem.displayReport =
            if (binding.description.isExpanded) DisplayReport.vid_info else DisplayReport.display_off
        binding.maskBg.visibility =
            if (binding.description.isExpanded) View.VISIBLE else View.GONE
        binding.maskBg.setOnClickListener { closeReadMore(byUser = true) }

        binding.playIcon.alpha = 0f
        // The share button appears only when the config flag is on and the share URL is not blank.
        if (MainConfig.main.params.optBoolean("showFeedShareButton")) {
            binding.share.visibility = if (item.shareUrl.isNotBlank()) {
                View.VISIBLE
            } else {
                View.GONE
            }
            binding.share.setOnClickListener { handleShare(feedItem) }
        } else {
            binding.share.visibility = View.GONE
        }


        // Only the first two authors are used; a missing author gives an empty name and a default
        // Theme.
        val firstAuthor = if (item.authors.isNotEmpty()) item.authors[0].name else ""
        val secondAuthor = if (item.authors.size > 1) item.authors[1].name else ""
        val authorImage =
            if (item.authors.isNotEmpty()) item.authors[0].image else Theme()
        val secondAuthorImage =
            if (item.authors.size > 1) item.authors[1].image else Theme()
        binding.authorText.isVisible = firstAuthor.isNotEmpty()
        // These visibilities are overwritten by setAuthorsImage below and, for an empty first
        // image, by the fallback block.
        binding.firstAuthorImage.isVisible = Utils.isEmpty(authorImage)
        binding.secondAuthorImage.isVisible = Utils.isNotEmpty(secondAuthorImage)
        // Blank names are dropped before joining, so names "A" and "" give "A" with no trailing
        // comma, and "A" and "B" give "A, B".
        val authorList = listOfNotNull(
            firstAuthor.takeUnless { it.isBlank() },
            secondAuthor.takeUnless { it.isBlank() }
        )
        binding.authorText.text = if (authorList.isNotEmpty()) {
            authorList.joinToString(", ")
        } else {
            ""
        }
        setAuthorsImage(binding.firstAuthorImage, authorImage)
        setAuthorsImage(binding.secondAuthorImage, secondAuthorImage)

        // With no first author image, the item's default logo is loaded circle-cropped and the
        // view is shown again after setAuthorsImage hid it.
        if (Utils.isEmpty(authorImage)) {
            Glide.with(binding.firstAuthorImage).load(item.defaultAuthorLogo)
                .apply(RequestOptions().transform(CircleCrop()))
                .into(binding.firstAuthorImage)
            binding.firstAuthorImage.isVisible = true
        }

        binding.promoTag.text = item.promoTag

        // A link is used for the button only when its place is button; otherwise both values are
        // empty and the button click does nothing.
        val externalLink =
            if (item.externalLink.place == Place.button) item.externalLink.url else ""
        val externalLinkText =
            if (item.externalLink.place == Place.button) item.externalLink.text else ""

        // With neither link text nor promo tag, both are hidden and the time text gets a 24dp
        // bottom margin. Otherwise it gets 8dp and exactly one is shown, the link winning; the
        // other is INVISIBLE so it still holds its space.
        if (externalLinkText.isBlank() && item.promoTag.isBlank()) {
            binding.externalUrl.isVisible = false
            binding.promoTag.isVisible = false
            val params = binding.timeText.layoutParams as ViewGroup.MarginLayoutParams
            params.bottomMargin = TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, 24f,
                binding.root.resources.displayMetrics
            ).toInt()
            binding.timeText.layoutParams = params
        } else {
            val params = binding.timeText.layoutParams as ViewGroup.MarginLayoutParams
            params.bottomMargin = TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, 8f,
                binding.root.resources.displayMetrics
            ).toInt()
            binding.timeText.layoutParams = params
            if (externalLinkText.isNotBlank()) {
                binding.externalUrl.isVisible = true
                binding.promoTag.visibility = View.INVISIBLE
            } else {
                binding.externalUrl.visibility = View.INVISIBLE
                binding.promoTag.isVisible = true
            }
        }

        binding.externalUrl.text = externalLinkText
        binding.externalUrl.setOnClickListener {
            if (externalLink.isNotBlank()) {
                callBacks.onItemClick(
                    externalLink,
                    (feedItem as FeedItem).externalLink.domoClick
                )
            }
        }

        val externalLinkInDescription =
            if (item.externalLink.place == Place.description) item else null
        val descriptionURL = externalLinkInDescription?.externalLink?.url ?: ""

        // Example: place description, url "u" and blank text gives the title "u"; any other place
        // or a blank url gives "".
        val descriptionTitle = when {
            item.externalLink.place != Place.description -> ""
            item.externalLink.url.isBlank() -> ""
            item.externalLink.text.isBlank() -> item.externalLink.url
            else -> item.externalLink.text
        }

        // init runs only when there is text or a link to show; any exception it throws is
        // discarded and binding continues.
        if (item.description.isNotBlank() || descriptionURL.isNotBlank()) {
            try {
                binding.description.init(
                    text = (feedItem as FeedItem).description,
                    hyperLinkText = descriptionTitle,
                    maxLines = 1,
                    callBacks = object :
                        ReadMoreClickableTextView.Companion.ReadMoreClickableTextViewCallbacks {
                        // Both callbacks keep the mask and displayReport in step with the text; a
                        // report is sent only for user-caused changes once the player is ready.
                        override fun onTextViewExpanded(byUser: Boolean) {
                            binding.maskBg.visibility = View.VISIBLE
                            ksplayItem.displayReport = DisplayReport.vid_info
                            if (byUser && ksPlayerView.playerReady) {
                                ksPlayerView.report(
                                    ActionReport.change_display,
                                    ReasonReport.user
                                )
                            }
                        }

                        override fun onTextViewCollapsed(byUser: Boolean) {
                            binding.maskBg.visibility = View.GONE
                            ksplayItem.displayReport = DisplayReport.display_off
                            if (byUser && ksPlayerView.playerReady) {
                                ksPlayerView.report(
                                    ActionReport.change_display,
                                    ReasonReport.user
                                )
                            }
                        }

                        // descriptionURL is non-blank only when the link's place is description.
                        override fun onHyperlinkClick() {
                            callBacks.onItemClick(
                                descriptionURL,
                                (feedItem as FeedItem).externalLink.domoClick
                            )
                        }
                    }
                )
            } catch (e: Exception) {
                //swallow
            }
        }
        binding.description.isVisible = item.description.isNotBlank() || descriptionURL.isNotBlank()

        // The update date is preferred; when it yields "" (zero, negative, future or older than
        // yesterday), the publish date is shown without the updated prefix.
        val updateDate = item.updateDate.asExtendedDateText(true)
        binding.timeText.text = if (updateDate.isBlank()) {
            item.publishDate.asExtendedDateText(false)
        } else {
            updateDate
        }
        // Throws NullPointerException if the LiveData holds no value yet.
        setVolumeIcon(isMute.value!!)

        binding.muteUnmute.setOnClickListener {
            // The new state is the opposite of the LiveData value, not of the player; shouldReport
            // is set before postValue because the posted value arrives later.
            val mute = !isMute.value!!
            shouldReport = true
            isMute.postValue(mute)
        }
    }


    override fun onDetach() {
        super.onDetach()
        // Collapsing with byUser false keeps the collapse callback from sending a report.
        if (binding.description.isExpanded) binding.description.toggleReadMore(byUser = false)
    }

    fun closeReadMore(byUser: Boolean) {
        // Does nothing when already collapsed.
        if (binding.description.isExpanded) {
            binding.description.toggleReadMore(byUser)
            ksplayItem.displayReport = DisplayReport.display_off
        }
    }

    @SuppressLint("DefaultLocale")
    fun Long.asExtendedDateText(updated: Boolean): String {
        if (this <= 0) return ""
        // updatedText prefixes the relative phrases; updatedFrom is used only in the yesterday
        // branch, which replaces text entirely.
        val updatedText = if (updated) "\u05e2\u05d5\u05d3\u05db\u05df" else ""
        val updatedFrom = if (updated) "\u05e2\u05d5\u05d3\u05db\u05df \u05d1- " else ""

        var text = updatedText

        val today = Instant.now()
        val publishDate = Instant.ofEpochMilli(this)

        // MINUTES.between truncates, so 4 min 59 s gives 4 and stays in the first branch; a future
        // time gives a negative diff, matches no branch and falls to "".
        val diff = ChronoUnit.MINUTES.between(publishDate, today)
        // Midnights in the system zone, the zone the yesterday branch formats HH:mm in.
        val todayMidnight = today.atZone(ZoneId.systemDefault()).truncatedTo(ChronoUnit.DAYS).toInstant()
        // Yesterday's midnight is taken in the system zone before truncation, so the day boundary
        // follows local calendar days.
        val yesterdayMidnight = today.atZone(ZoneId.systemDefault()).minusDays(1).truncatedTo(ChronoUnit.DAYS).toInstant()

        when {
            (0 <= diff && diff < 5) -> text += " \u05db\u05e2\u05ea" // now

            // The 5 to 24 hour branches also require the time to fall after today's midnight. At
            // 00:30, a time at 23:00 yesterday (diff 90) skips them and shows yesterday's HH:mm;
            // 300 minutes ago today gives 300 / 60 = 5 hours.
            publishDate.isAfter(todayMidnight) &&
                    (5 <= diff && diff < 60) -> text += " \u05dc\u05e4\u05e0\u05d9 $diff \u05d3\u05e7\u05d5\u05ea" // minutes ago

            publishDate.isAfter(todayMidnight) &&
                    (60 <= diff && diff < 60 * 2) -> text += " \u05dc\u05e4\u05e0\u05d9 \u05e9\u05e2\u05d4" // hour ago

            publishDate.isAfter(todayMidnight) &&
                    (60 * 2 <= diff && diff < 60 * 3) -> text += " \u05dc\u05e4\u05e0\u05d9 \u05e9\u05e2\u05ea\u05d9\u05d9\u05dd" // two hours ago

            publishDate.isAfter(todayMidnight) &&
                    (60 * 3 <= diff && diff < 60 * 24) -> text += " \u05dc\u05e4\u05e0\u05d9 ${(diff / 60)} \u05e9\u05e2\u05d5\u05ea" // 3-24 hours ago

            // Both comparisons are strict, so a time exactly at midnight matches only when diff is
            // under 5; otherwise it falls to "".
            publishDate.isAfter(yesterdayMidnight) && publishDate.isBefore(todayMidnight) ->
                text =
                    "\u05d0\u05ea\u05de\u05d5\u05dc | $updatedFrom" +
                            LocalDateTime.ofInstant(
                                publishDate,
                                ZoneId.systemDefault()
                            ).format(DateTimeFormatter.ofPattern("HH:mm"))

            else -> text = ""
        }

        // Drops the leading space each relative phrase starts with when updatedText is empty.
        return text.trimStart().toString()
    }

    private fun setAuthorsImage(authorImageView: ImageView, imageUrl: Theme) {
        // An unparsable background colour makes parseColor throw IllegalArgumentException, and the
        // view falls back to a transparent background; the image still loads.
        if (Utils.isNotEmpty(imageUrl)) {
            authorImageView.isVisible = true
            try {
                val background = GradientDrawable()
                background.shape = GradientDrawable.OVAL
                background.setColor(Color.parseColor(imageUrl.backgroundColor))
                authorImageView.background = background
            } catch (e: IllegalArgumentException) {
                authorImageView.setBackgroundColor(Color.TRANSPARENT)
            }

            Glide.with(authorImageView).load(imageUrl.url)
                .apply(RequestOptions().transform(CircleCrop()))
                .into(authorImageView)
        } else {
            authorImageView.isVisible = false
        }
    }

    /**
     * Saves when the player reports a prior view or the watched fraction reaches watchPercent, and
     * the item is not empty. Example: progress 30000 of max 60000 gives 0.5. After stop sets max
     * and progress to 0, 0f / 0 is NaN, so that comparison is false.
     */
    override fun shouldSave(): Boolean {
        return (
                ksPlayerView.sequenceViewNum > 0 ||
                        (binding.progressBar.progress.toFloat() / binding.progressBar.max >= MainConfig.main.watchPercent)
                ) &&
                feedItem?.let { Utils.isNotEmpty(it) } == true
    }

    private fun handleShare(reel: BaseFeedItem) {
        // The share is reported only when the player is ready, but the share sheet opens either
        // way.
        if (ksPlayerView.playerReady) {
            ksPlayerView.report(ActionReport.share, ReasonReport.user)
        }
        com.galvavio.mobile.ui.helpers.Utils.share(binding.share.context, (reel as FeedItem).shareUrl)
    }

    override fun onPlay() {
        super.onPlay()
        // Undoes onPause's dim background and play icon, then allows seeking.
        binding.root.setBackgroundColor(Color.TRANSPARENT)
        fadeOut(binding.playIcon)
        initSeek()
    }

    override fun handleVolume(isMute: Boolean, shouldReport: Boolean) {
        // The mute click sets the field before posting and the observer passes false, so false
        // keeps it; it is cleared after use, so later automatic syncs do not report.
        if (shouldReport) this.shouldReport = true
        // Toggles only when the player's state differs from the requested one, since changeVolume
        // flips the state instead of setting it.
        if (ksPlayerView.isMute != isMute) changeVolume()
        this.shouldReport = false
    }


    override fun onPlayerReady() {
        super.onPlayerReady()
        // Max and progress are both in milliseconds, so onTimerTick can copy the player position
        // straight into progress.
        binding.progressBar.max = ksPlayerView.duration.toInt()
        binding.duration.text = Utils.msToTimeString(ksPlayerView.duration)
        fadeIn(binding.muteUnmute)
    }

    fun initSeek() {
        binding.progressBar.isEnabled = true
        binding.progressBar.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(
                seekBar: SeekBar,
                progress: Int,
                fromUser: Boolean
            ) {
                binding.position.text = Utils.msToTimeString(progress.toLong())
            }

            override fun onStartTrackingTouch(seekBar: SeekBar) {
                // Dragging pauses playback and swaps the overlay for the time readout; the player
                // seeks only on release.
                pause(ReasonReport.dvr, true)
                hideContent()
                showProgressViews()
            }

            override fun onStopTrackingTouch(seekBar: SeekBar) {
                hideProgressViews()
                showContent()
                ksPlayerView.ksSeekTo(seekBar.progress.toLong())
            }
        })
    }


    override fun onTimerTick() {
        // Any failure reading the position shows 0.
        binding.progressBar.progress = try {
            ksPlayerView.position.toInt()
        } catch (e: Exception) {
            0
        }
    }

    private fun hideContent() {
        fadeOut(binding.timeText)
        fadeOut(binding.secondAuthorImage)
        fadeOut(binding.firstAuthorImage)
        fadeOut(binding.authorText)
        fadeOut(binding.description)
        fadeOut(binding.share)
        fadeOut(binding.externalUrl)
        fadeOut(binding.playIcon)
        fadeOut(binding.muteUnmute)
        fadeOut(binding.title)
    }

    private fun showContent() {
        fadeIn(binding.timeText)
        fadeIn(binding.secondAuthorImage)
        fadeIn(binding.firstAuthorImage)
        fadeIn(binding.authorText)
        fadeIn(binding.description)
        fadeIn(binding.share)
        fadeIn(binding.externalUrl)
        fadeIn(binding.muteUnmute)
        fadeIn(binding.title)
    }

    private fun hideProgressViews() {
        fadeOut(binding.duration)
        fadeOut(binding.slash)
        fadeOut(binding.position)
    }

    private fun showProgressViews() {
        fadeIn(binding.duration)
        fadeIn(binding.slash)
        fadeIn(binding.position)
    }

    fun changeVolume() {
        // toggleMute returns the new state, which is stored on the item and shown on the icon.
        val isMute = ksPlayerView.toggleMute(shouldReport)
        ksplayItem.mute = isMute
        setVolumeIcon(isMute)
    }

    fun setVolumeIcon(isMute: Boolean) =
        binding.muteUnmute.setImageResource(if (isMute) R.drawable.sound_off else R.drawable.sound_on)


    override fun play() {
        super.play()
        // Reapplies the stored mute state each time playback starts, without a report.
        isMute.value?.let { handleVolume(it, false) }
    }

    override fun onPause() {
        super.onPause()
        // The play icon and a 153/255 (60%) black dim are shown only when not scrolling and
        // playbackState is not 2.
        if (!isScrolling() && ksPlayerView.playbackState != 2) {
            binding.playIcon.alpha = 0.20f
            binding.root.setBackgroundColor(Color.argb(153, 0, 0, 0))
            fadeIn(binding.playIcon)
        }
    }

    override fun stop(reasonReport: ReasonReport) {
        super.stop(reasonReport)
        // Resetting max to 0 also makes shouldSave's watched fraction NaN until onPlayerReady sets
        // it again.
        binding.progressBar.max = 0
        binding.progressBar.progress = 0
    }

    override fun onPlayerFinish(nextEpisodeExists: Boolean) {
        // Asks the callbacks to move to the next index after this item's player index.
        callBacks.onPlayerFinish(ksplayItem.playerIndex + 1)
    }

    /**
     * Both fades run the same 200 ms alpha animation; a view at alpha 0 stays in the layout and
     * can still receive clicks.
     */
    private fun fadeOut(view: View, alpha: Float = 0f) {
        view.animate().alpha(alpha).setDuration(200).start()
    }

    private fun fadeIn(view: View, alpha: Float = 1f) {
        view.animate().alpha(alpha).setDuration(200).start()
    }
}
