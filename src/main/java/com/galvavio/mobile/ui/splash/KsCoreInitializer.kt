/*
 * Starts the KsCore library during app start and tells an AppStart.Handler whether it succeeded.
 * init builds a map from item type to player controls view class, then launches a coroutine that
 * calls KsCoreManager.init with values read from MainConfig. If that call throws, the handler gets
 * onFailure; if it returns normally, the handler gets onFinished. Both callbacks are delivered on
 * the main dispatcher. Errors that reach the coroutine exception handler are only logged.
 */
package com.galvavio.mobile.ui.splash

import android.content.Context
import android.util.Log
import com.galvavio.mobile.ui.R
import com.galvavio.mobile.ui.configs.MainConfig
import com.galvavio.mobile.ui.helpers.Utils
import com.galvavio.mobile.ui.video.views.LivePlayerViewControls
import com.galvavio.mobile.ui.video.views.VodPlayerViewControls
import com.jalnovan.kscore.KsCoreManager
import com.jalnovan.kscore.helpers.KsNetworkException
import com.jalnovan.kscore.ksplayer.helpers.ItemType
import com.jalnovan.kscore.ksplayer.view.KsPlayerControlsView
import java.util.EnumMap
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Initializes the KsCore and reports the result to the handler
 */
class KsCoreInitializer(val handler: AppStart.Handler) {
    /**
     * The SupervisorJob keeps one failed child from cancelling the scope. No dispatcher is given,
     * so launched work runs on Dispatchers.Default.
     */
    private val scope = CoroutineScope(SupervisorJob())

    val coroutineExceptionHandler = CoroutineExceptionHandler { _, exception ->
        val cause = (exception as? KsNetworkException)?.type
        val message = (exception as? KsNetworkException)?.errorItem?.errorMessage

        Log.d("checkExceptionHandle", "couse = $cause | message = $message")

        // Only logged here: a failure that stops the start comes back from KsCoreManager.init,
        // and init() reports it to the handler.
    }

    fun init(context: Context) {
        // The map is keyed by ItemType, and only VOD and LIVE get a controls class here, so other
        // item types have no entry.
        val layoutsMap: EnumMap<ItemType, Class<out KsPlayerControlsView>> =
            EnumMap(ItemType::class.java)

        layoutsMap[ItemType.VOD] = VodPlayerViewControls::class.java
        layoutsMap[ItemType.LIVE] = LivePlayerViewControls::class.java

        scope.launch {
            try { KsCoreManager.init(
                context = context,
                filePath = MainConfig.main.ksCoreConfigUrl,
                platform = if (Utils.isTablet(context)) "tablet" else "mobile",
                isDebug = false,
                brand = MainConfig.appData.appId,
                sharedPrefsName = R.string.shared_preferences_file_key,
                userId = MainConfig.appData.userId,
                requestTimeout = MainConfig.main.requestTimeout,
                requestCount = MainConfig.main.requestCount,
                playerConsumer = MainConfig.main.getCurrentParam("player_consumer"),
                castConsumer = MainConfig.main.getCurrentParam("cast_consumer"),
                playerLandscapeViews = layoutsMap,
                npawPlayerId = "",
                projectId = "",
                isClearCacheEnabled = MainConfig.main.getCurrentBooleanParam("clear_cache"),
                coroutineExceptionHandler = coroutineExceptionHandler)
            } catch (e: Exception) {
                // Returning here skips onFinished, so a failed init reports only onFailure to the
                // handler.
                withContext(Dispatchers.Main) { handler.onFailure() }
                return@launch
            }

            withContext(Dispatchers.Main) {
                handler.onFinished()
            }
        }
    }
}
