package com.jalnovan.kscore.ksplayer.helpers

/**
 * Ad events from AdPlayer. Every method has an empty default, so callers override only what they
 * need.
 */
interface AdPlayerCallback {
    fun onAdLoaded() {}
    fun onContentPauseRequested(podIndex: Int) {}
    fun onContentResumeRequested(podIndex: Int) {}
    fun onAdStarted() {}
    fun onAdResumed() {}
    fun onAdPaused() {}
    fun onAdProgress() {}
    fun onAdBuffering() {}
    fun onAdCompleted() {}
    fun allAdsCompleted() {}
    fun onSkipButton() {}
    fun onSkipped() {}
    fun onAdBreakReady(podIndex: Int) {}
    fun onAdFailed(errorMessage: String, errorCode: Int, killAdPlayerAndResumeContent: Boolean) {}
    fun onAdPauseClicked() {}
    fun onAdPlayClicked() {}
    fun onAdCanceled() {}
}
