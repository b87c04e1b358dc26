package com.valnolio.inthegametv.utils

/**
 * Receives the gestures SwipeGestureListener recognises, and gives it the tap area.
 */
interface SwipeListener {
    fun onSwipeRight()
    fun onSwipeLeft()
    fun onSwipeUp()
    fun onSwipeDown()
    fun onTap()
    fun getTapAreaWidth(): Int
    fun getTapAreaHeight(): Int
    fun getRestrictedAreas(): List<SwipeGestureListener.RestrictedArea>
}
