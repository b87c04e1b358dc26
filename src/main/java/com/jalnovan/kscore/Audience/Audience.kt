package com.jalnovan.kscore.Audience

/**
 * This object is saved in Shared preferences, then it can be loaded from any part of the sdk using :
 *
 *          val audience: Audience = AudienceManager.getAudienceFromPreferences(context)
 *
 *
 * The other way to fetch the audience is :
 *
 *          val audience: Audience = AudienceManager.audience
 *
 * Please note that it will be empty (0L, "default", etc ...) until it is initialized
 *
 *          audience = Audience() // Empty by default
 *
 * So use AudienceManager.audience if you have initialized it before by calling :
 *
 *          AudienceManager.initAudience(context)
 *
 * which creates an audience object from sharedPrefs (or Empty if no Prefs) and caches it in AudienceManager.audience
 *
 */

data class Audience(
    val timeStamp: Long = 0L,
    val userGroup: String = "default",
    val controlGroup: Boolean = false,
    val experimentType: String = "",
    val experimentId: String = "",
)
