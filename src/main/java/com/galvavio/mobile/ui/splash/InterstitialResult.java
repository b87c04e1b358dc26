package com.galvavio.mobile.ui.splash;

import com.galvavio.mobile.ui.advertising.InterstitialStatus;
import com.google.android.libraries.ads.mobile.sdk.interstitial.InterstitialAd;

/** One step of an interstitial: its status, the ad (when loaded), its ad unit, content URL and error text. */
public class InterstitialResult {
    private final InterstitialStatus status;
    private final InterstitialAd interstitialAd;
    private final String iu;
    private final String contentUrl;
    private final String message;

    public InterstitialResult(InterstitialStatus status, InterstitialAd interstitialAd, String iu, String contentUrl, String message) {
        this.status = status;
        this.interstitialAd = interstitialAd;
        this.iu = iu;
        this.contentUrl = contentUrl;
        this.message = message;
    }

    public InterstitialStatus getStatus() {
        return status;
    }

    public InterstitialAd getInterstitialAd() {
        return interstitialAd;
    }

    public String getIu() {
        return iu;
    }

    public String getContentUrl() {
        return contentUrl;
    }

    public String getMessage() {
        return message;
    }
}
