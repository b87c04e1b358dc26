/*
 * Cast connection stages, from none through connecting and connected to mediaLoading and casting.
 */
package com.jalnovan.kscore.ksplayer.helpers

enum class PlayerCastState {
    none, connecting, connected, mediaLoading, casting
}
