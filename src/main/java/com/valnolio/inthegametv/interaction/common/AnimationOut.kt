/*
 * Lists exit animations chosen by a primary or alternative key string, defaulting to FADE with a
 * duration of 150.
 */
package com.valnolio.inthegametv.interaction.common

enum class AnimationOut(val animationKey: String, val altAnimationKey: String = "") {

    FADE("fade"),
    SLIDE_TOP("slideTop", "flyFromTop"),
    SLIDE_BOTTOM("slideBottom", "flyFromBottom"),
    SLIDE_LEFT("slideLeft", "flyFromLeft"),
    SLIDE_RIGHT("slideRight", "flyFromRight"),
    ZOOM("zoom"),
    SPIN("spin");

    companion object {

        val defaultAnimation = FADE
        const val DEFAULT_ANIMATION_DURATION = 150L

        /**
         * First constant matching either key exactly, or null.
         */
        fun String.asAnimationOut() =
            values().firstOrNull { it.animationKey == this || it.altAnimationKey == this }
    }
}
