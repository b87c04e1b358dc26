/*
 * Holds per-group feed ad placement settings and an auto-swipe flag.
 */
package com.jalnovan.kscore.config.items

data class UserGroupRoles(
    val feedFirstAdPosition: Int = 0,
    val feedItemsPerAd: Int = 0,
    val enableAutoSwipe: Boolean = false,
)
