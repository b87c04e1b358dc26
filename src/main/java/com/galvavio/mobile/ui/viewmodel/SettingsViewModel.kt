/*
 * Loads a settings list once from a configured URL on the IO dispatcher and exposes it, with a
 * load status and font sizes, through one state flow. fetchSettings sets the status to LOADING. It
 * then sets DONE with the fetched items plus an appended version row, or ERROR on a failed
 * response, a null body or an exception. updateFontSize scales both font defaults by a stored zoom
 * factor, independently of fetching. Every change goes through update with copy, so each writer
 * keeps the fields it does not set.
 */
package com.galvavio.mobile.ui.viewmodel

import android.app.Application

import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope

import com.galvavio.mobile.ui.configs.MainConfig
import com.galvavio.mobile.ui.helpers.Utils
import com.galvavio.mobile.ui.settings.models.SettingsItem

import jakarta.inject.Inject

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update

class SettingsViewModel @Inject constructor(
    private val application: Application,
    private val settingsApi: ApiSettings
) : AndroidViewModel(application) {

    companion object {
        private const val DEFAULT_FONT_SIZE = 20F
        private const val DEFAULT_DIVIDER_FONT_SIZE = 14F
    }

    private val _stateFlow = MutableStateFlow(SettingsUiState())
    val stateFlow = _stateFlow.asStateFlow()

    val scrollPosition = MutableStateFlow(Pair(0,0))
    /**
     * Set only after a successful fetch, so later fetchSettings calls return early, while an error
     * leaves it false and lets a retry go through.
     */
    var hasFetchedData = false
    data class SettingsUiState(
        val data: List<SettingsItem> = listOf(),
        val status: Status = Status.LOADING,
        val fontSize: Float = DEFAULT_FONT_SIZE,
        val dividerFontSize: Float = DEFAULT_DIVIDER_FONT_SIZE,
    )

    fun fetchSettings() {
        val url = MainConfig.main.settingFetchUrl
        /**
         * A blank URL means no request at all, and the status stays as it was.
         */
        if (url.isBlank() || hasFetchedData) return

        loadingState()

        viewModelScope.launch(Dispatchers.IO) {
            try {
                val response = settingsApi.getSettings(url)
                if (!response.isSuccessful) {
                    errorState()
                    return@launch
                }
                val body = response.body()
                body?.let {
                    // This keeps the current fontSize and dividerFontSize, so a zoom applied
                    // earlier by updateFontSize stays in place.
                    _stateFlow.update { it.copy(data = body.settings, status = Status.DONE) }
                    addVersionView()
                    hasFetchedData = true
                } ?: errorState()
            } catch (e: Exception) {
                errorState()
            }
        }
    }
    fun updateFontSize() {
        val zoom = Utils.getFloatFromPreferences(application, "zoom")
        // With a zoom of 1.5 the sizes become 30 and 21.
        _stateFlow.update { it.copy( fontSize = DEFAULT_FONT_SIZE*zoom, dividerFontSize = DEFAULT_DIVIDER_FONT_SIZE*zoom) }
    }
    private fun loadingState() =
        _stateFlow.update { it.copy(status = Status.LOADING) }

    private fun errorState() =
        _stateFlow.update { it.copy(status = Status.ERROR) }

    enum class Status { LOADING, ERROR, DONE }

    fun addVersionView() {
        try {
            val packageInfo = application.packageManager.getPackageInfo(application.packageName, 0)
            val versionName = packageInfo.versionName

            val item = SettingsItem(
                title = "גרסה ${versionName ?: "?"} (50749)",
                type = "version"
            )
            // Appended after the fetched data so the version row ends the list; if the package
            // lookup throws, nothing is added.
            _stateFlow.update { it.copy(data = it.data + item) }

        } catch (e: Exception) {
        }
    }
}
