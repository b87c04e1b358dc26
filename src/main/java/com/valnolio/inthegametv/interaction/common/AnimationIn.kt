/*
 * Lists entry animations selectable by a primary or alternative key string, with FADE and a
 * duration of 150 as defaults.
 */
package com.valnolio.inthegametv.interaction.common

enum class AnimationIn(val animationKey: String, val altAnimationKey: String = "") {

    FADE("fade"),
    SLIDE_TOP("slideBottom", "flyFromBottom"),
    SLIDE_BOTTOM("slideTop", "flyFromTop"),
    SLIDE_LEFT("slideRight", "flyFromRight"),
    SLIDE_RIGHT("slideLeft", "flyFromLeft"),
    ZOOM("zoom"),
    SPIN("spin");

    companion object {

        val defaultAnimation = FADE
        const val DEFAULT_ANIMATION_DURATION = 150L

        /**
         * Exact match on either key; unknown keys give null.
         */
        fun String.asAnimationIn() = values().firstOrNull { it.animationKey == this || it.altAnimationKey == this }
    }
}
