/*
 * Requests the header configuration as soon as an instance is built, copies it into the global
 * MainConfig.main.header, loads the mobile logo off the main thread and then reports the outcome
 * through ResponseHandler. applyResponse also converts live-item and mini-player data to
 * JSONObject and forwards them to CheckIsLive and MiniPlayerManager.
 */
package com.galvavio.mobile.ui.header

import android.content.Context
import com.galvavio.mobile.ui.configs.MainConfig
import com.galvavio.mobile.ui.header.api.ApiHeader
import com.galvavio.mobile.ui.header.dto.HeaderResponseDto
import com.galvavio.mobile.ui.liveStreaming.CheckIsLive
import com.galvavio.mobile.ui.lobby.models.miniplayer.MiniPlayerManager
import com.galvavio.mobile.ui.repository.HeaderRepository
import com.jalnovan.kscore.helpers.RetrofitClient
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class HeaderFetcher @JvmOverloads constructor(
    context: Context,
    private val handler: ResponseHandler,
    private val repository: HeaderRepository = HeaderRepository(
        RetrofitClient.create(ApiHeader::class.java)
    )
) {

    interface ResponseHandler {
        fun onSuccess()
        fun onFailure()
    }

    init {
        // The scope is created here and held by nothing, so the request is not cancelled along
        // with any screen.
        CoroutineScope(Dispatchers.Main).launch {
            val result = repository.fetchHeader()

            // A throw from handler.onSuccess also reaches the catch, so onFailure can follow
            // onSuccess.
            result.onSuccess { response ->
                try {
                    applyResponse(context, response)
                    withContext(Dispatchers.IO) { MainConfig.main.header.loadMobileLogoImage() }
                    handler.onSuccess()
                } catch (e: Exception) {
                    e.printStackTrace()
                    handler.onFailure()
                }
            }

            result.onFailure {
                handler.onFailure()
            }
        }
    }

    private fun applyResponse(
        context: Context,
        response: HeaderResponseDto
    ) {
        // liveButton and itemLive are replaced on every response, even with null, while the skin
        // values keep their old values when no skin arrives.
        MainConfig.main.header.apply {
            // Skin values are only overwritten when the response carries a skin
            response.header?.headerSkin?.skin?.let { skin ->
                mobileLogoImageUrl =
                    skin.logoImage.orEmpty()

                backgroundColorFromService =
                    skin.mobileBackground.orEmpty()
            }

            liveButton = response.header?.liveButton
            itemLive = response.itemLive
        }

        CheckIsLive(
            context,
            response.itemLive?.toLegacyJsonObject()
        )

        MiniPlayerManager.setMiniPlayerData(
            response.miniPlayer?.toLegacyJsonObject()
        )
    }
}
