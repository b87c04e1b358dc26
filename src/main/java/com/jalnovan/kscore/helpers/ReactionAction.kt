/*
 * User gestures that change a reaction: two buttons and a double tap.
 */
package com.jalnovan.kscore.helpers

enum class ReactionAction {
    likeButton,
    unlikeButton,
    likeDoubleTap
}
