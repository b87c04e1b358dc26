/*
 * Describes one backend environment: its API, resource, storket and optional mc base URLs, plus a
 * few service URLs built from envName. Resource paths from responses go through prepareResourceUrl
 * or prepareResourceBiUrl. Both leave absolute URLs alone and prefix relative ones with
 * resourceBaseURL, and the BiUrl form may add a .webp variant. The companion holds the dev and
 * V2_7 presets, and get maps a name to one of them.
 */
package com.valnolio.inthegametv.network

import com.valnolio.inthegametv.utils.Logger
import com.valnolio.inthegametv.utils.UrlUtils

data class ITGEnvironment(
    val apiBaseURL: String,
    val resourceBaseURL: String,
    val envName: String,
    val storketURL: String,
    val storketPingURL: String,
    val mcURL: String? = null
) {
    /**
     * Declared in the body rather than the primary constructor, so the two keys are left out of
     * equals, hashCode, toString and copy; only the secondary constructor sets them, and copy()
     * resets them to empty.
     */
    internal var pusherKey: String = ""
    internal var pusherCluster: String = ""

    /**
     * Hosts named outright whatever the environment; a host or a test may point them elsewhere.
     */
    var userInitURL: String = "https://cf-openapi.playstream.example/$envName/api/v2/user/init"
    /**
     * Body properties are initialised per instance, so userInitURL and mediaURL take envName at
     * construction, and copy() rebuilds all four from their defaults, dropping any value set
     * afterwards.
     */
    var settingsURL: String = "https://settings.cdn.example/"
    var logURL: String = "https://events.vendor.example:3000/log"
    var mediaURL: String = "https://openapi.internal.media-api.example/$envName/api/v2/media"


    constructor(
        apiBaseURL: String,
        resourceBaseURL: String,
        envName: String,
        pusherKey: String,
        pusherCluster: String,
        storketURL: String,
        storketPingURL: String,
        mcURL: String? = null,
    ) : this(apiBaseURL, resourceBaseURL, envName, storketURL, storketPingURL, mcURL) {
        this.pusherKey = pusherKey
        this.pusherCluster = pusherCluster
    }

    fun prepareResourceUrl(resourceUrl: String): String {
        if (resourceUrl.isEmpty()) return ""
        // A relative path is joined after trimming one trailing slash from the base, so a base
        // ending in '/' and the path '/a.png' meet with a single slash.
        return if (UrlUtils.isAbsoluteURL(resourceUrl)) resourceUrl
        else resourceBaseURL.removeSuffix("/") + resourceUrl
    }

    fun prepareResourceBiUrl(resourceUrl: String): BiUrl {
        if (resourceUrl.isEmpty()) return BiUrl.EMPTY

        // An absolute URL gets a .webp variant only if its text contains the media host string
        // below; a relative one is always allowed.
        if (UrlUtils.isAbsoluteURL(resourceUrl)) {
            return prepareBiUrl(
                originalUrl = resourceUrl,
                isWebAllowed = resourceUrl.contains("media.playstream.example")
            )
        }
        return prepareBiUrl(
            originalUrl = resourceBaseURL.removeSuffix("/") + resourceUrl,
            isWebAllowed = true
        )
    }


    // Offers a ".webp" variant unless not allowed or the URL is already webp/gif.
    private fun prepareBiUrl(originalUrl: String, isWebAllowed: Boolean): BiUrl {
        // For example, 'x.png' with webp allowed yields webpUrl 'x.png.webp', while 'x.GIF' or any
        // disallowed URL yields webpUrl null; the suffix check ignores case.
        if (!isWebAllowed || originalUrl.endsWith(".webp", ignoreCase = true) || originalUrl.endsWith(
                ".gif",
                ignoreCase = true
            )
        ) {
            return BiUrl(webpUrl = null, originalUrl = originalUrl)
        }

        return BiUrl(webpUrl = originalUrl + ".webp", originalUrl = originalUrl)
    }

    data class BiUrl(val webpUrl: String?, val originalUrl: String) {
        fun isNotEmpty(): Boolean {
            // True if either URL has text, so EMPTY reports false.
            return (webpUrl != null && webpUrl.isNotEmpty()) || originalUrl.isNotEmpty()
        }

        companion object {
            val EMPTY = BiUrl(webpUrl = null, originalUrl = "")
        }
    }

    companion object {

        val dev = ITGEnvironment(
            apiBaseURL = "https://openapi.internal.playstream.example/dev/api/v2",
            resourceBaseURL = "https://assets.playstream.example",
            envName = "dev",
            pusherKey = "PUSHER_KEY_PLACEHOLDER",
            pusherCluster = "us2",
            storketURL = "https://storket.internal.playstream.example/dev/api/init",
            storketPingURL = "https://storket.internal.playstream.example/dev/api/ping",
            mcURL = "https://mc-dev.mediacdn.example/",
        )

        val V2_7 = ITGEnvironment(
            apiBaseURL = "https://openapi.playstream.example/v2-7/api/v2",
            resourceBaseURL = "https://assets.playstream.example",
            envName = "v2-7",
            pusherKey = "PUSHER_KEY_PLACEHOLDER",
            pusherCluster = "us2",
            storketURL = "https://storket.playstream.example/v2-7/api/init",
            storketPingURL = "https://storket.playstream.example/v2-7/api/ping",
            mcURL = "https://mc.mediacdn.example/",
        )

        operator fun get(environment: String): ITGEnvironment {
            // Matching is exact and case sensitive; any name other than V2_7's envName, unknown
            // ones included, falls back to dev.
            val result = when (environment) {
                V2_7.envName -> V2_7
                else -> dev
            }
            Logger.d("ITGEnvironment", "get $environment $result")
            return result
        }
    }
}
