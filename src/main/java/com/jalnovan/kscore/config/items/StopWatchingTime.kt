/*
 * Holds four integer stop-watching times, each defaulting to zero.
 */
package com.jalnovan.kscore.config.items

data class StopWatchingTime(
    val player : Int = 0,
    val teaser : Int = 0,
    val pip : Int = 0,
    val miniPlayer : Int = 0
)
