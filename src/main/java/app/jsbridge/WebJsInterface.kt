/*
 * Exposes three calls to page JavaScript: reading the stored user data as a JSON string, starting
 * a sync, and saving a category string. Each bridges into suspend storage code with runBlocking,
 * so the page receives a synchronous result.
 */
package app.jsbridge

import android.content.Context
import android.webkit.JavascriptInterface

import com.telnotra.dmpclient.api.jsbridge.JSInterface
import com.telnotra.dmpclient.model.UserData

import app.prefs.UserDataStorage
import app.sync.UserDataSyncScheduler

import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import kotlinx.serialization.encodeToString
import kotlinx.serialization.json.Json

/**
 * Basic implementation of the [JSInterface] that exposes the currently
 * synchronized [UserData] to the embedded webpage.
 */
class WebJsInterface(
    private val context: Context,
    private val userDataStorage: UserDataStorage<UserData>,
    private val categoryStorage: UserDataStorage<String?>,
) : JSInterface {

    @JavascriptInterface
    override fun getUserData(): String {
        return runBlocking {
            // first() takes one emission and stops collecting, so the page gets a single snapshot
            // rather than a live subscription.
            val userData = userDataStorage.observeUserData().first()
            return@runBlocking Json.encodeToString(userData)
        }
    }

    @JavascriptInterface
    override fun refreshUserData() {
        // Nothing comes back to the page here; it sees synced data only through a later
        // getUserData call.
        UserDataSyncScheduler.startSync(context)
    }

    @JavascriptInterface
    override fun setCategory(category: String) {
        // This value stays until JsBridgeRegistry resets it to null when the view is unregistered.
        runBlocking {
            categoryStorage.saveUserData(category)
        }
    }
}
