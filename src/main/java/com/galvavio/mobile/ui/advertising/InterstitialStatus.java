package com.galvavio.mobile.ui.advertising;

/** Where an interstitial stands: loading, loaded, on screen, or over (closed, failed, timed out, none came). */
public enum InterstitialStatus {
    LOADING,
    READY,
    SHOW,
    CLOSED,
    FAILED,
    TIMEOUT,
    NO_AD
}
