/*
 * Lifecycle stages of an interstitial ad; InterstitialState starts at unknown.
 */
package com.jalnovan.kscore.interstitial

enum class State {
    unknown,
    loading,
    ready,
    onScreen,
    dismissed,
    error
}
