/*
 * Process-wide holder of the pending deep link: a StateFlow of the normalized URL plus UTM fields,
 * a push id and navigation flags. emmitUrl and updateUrl normalize the link through Utils and
 * refresh the UTM values, and reset returns every field to its default.
 */
package com.jalnovan.kscore.helpers

import android.net.Uri
import android.util.Log
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.update

object DeepLinkManager {
    private val _url = MutableStateFlow("")
    val url: StateFlow<String> get() = _url
    var shouldNavigateToHomeAfterPush = false
    var shouldReportFromLobby = false

    var utm_source = ""
    var utm_medium = ""
    var utm_campaign = ""
    var pushId = 0
    var openedByLink = false
    /**
     * True only when the URL is blank and pushId is 0, so a push id alone still counts as pending.
     */
    fun isEmpty(): Boolean {
        return (_url.value.isNullOrBlank() && pushId == 0)
    }

    fun isNotEmpty(): Boolean {
        return !isEmpty()
    }

    fun isUrlEmpty(): Boolean {
        return _url.value.isNullOrBlank()
    }

    suspend fun emmitUrl(url: String) {
        // Skipped when the incoming string equals the stored value; blank input is still converted
        // and emitted, but it leaves the UTM fields unchanged.
        if (_url.value != url) {
            if (!url.isNullOrBlank())
                updateResources(url)

            Log.d("onelink", "DeepLinkManager PING: url = $url")
            _url.emit(
                Utils.convertToFullUrl(
                    Utils.getLinkFromDeepLink(
                        url
                    )
                )
            )
        }
    }

    fun updateUrl(url: String) {
        _url.update {
            // Blank input is stored exactly as given, without conversion, which empties the link.
            if (!url.isNullOrBlank()) {
                updateResources(url)
                Utils.convertToFullUrl(Utils.getLinkFromDeepLink(url))
            } else {
                url
            }
        }
    }

    fun clearUrl() {
        _url.update { "" }
    }

    fun clearUtmSource() {
        utm_source = ""
    }

    fun clearUtmMedium() {
        utm_medium = ""
    }

    fun clearUtmCampaign() {
        utm_campaign = ""
    }

    fun clearPushID() {
        pushId = 0
    }

    private fun updateResources(url: String) {
        val uri =
            Uri.parse(Utils.convertToFullUrl(Utils.getLinkFromDeepLink(url)))
        // A parse failure is swallowed, so any UTM field not yet reached keeps its earlier value;
        // a missing parameter becomes an empty string.
        try {
            utm_source = uri.getQueryParameter("utm_source").orEmpty()
            utm_medium = uri.getQueryParameter("utm_medium").orEmpty()
            utm_campaign = uri.getQueryParameter("utm_campaign").orEmpty()
        } catch (_: Exception) {
        }
    }

    fun reset() {
        clearUrl()
        clearUtmSource()
        clearUtmMedium()
        clearUtmCampaign()
        clearPushID()
        firstInter = true
        secondInter = true
        openedByLink = false
        shouldReportFromLobby = false
    }

    var firstInter = true
    var secondInter = true
}
