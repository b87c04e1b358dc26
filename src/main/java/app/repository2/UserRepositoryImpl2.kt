/*
 * Refreshes the stored user data from the server. It reads the saved record and the advertising
 * id, sends them with config values to the event API, and saves the response on success. Callers
 * only get a Boolean saying whether the API call succeeded.
 */
package app.repository2

import advertising.AdvertisementIdProvider
import android.util.Log
import api.ApiError
import api.ApiSuccess
import api.EventApiClient
import app.config.DMPClientConfig
import app.prefs.UserDataStorage
import com.telnotra.dmpclient.model.UserData
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.withContext

class UserRepositoryImpl2(
    private val userDataStorage: UserDataStorage<UserData>,
    private val dmpServerApi: EventApiClient,
    private val advertisementIdProvider: AdvertisementIdProvider,
    private val dispatcher: CoroutineDispatcher,
    private val config: DMPClientConfig
)  : UserRepository2 {

    override suspend fun updateUserData(): Boolean {
        Log.d("UserRepository", "Updating user data")
        // Storage reads, the advertising-id lookup and the network call all run on the injected
        // dispatcher.
        return withContext(dispatcher) {
            val userData = userDataStorage.loadUserData()
            val advertisingId = advertisementIdProvider.getAdvertisingId()
            val result =
                dmpServerApi.updateUserData(
                    userData?.userId,
                    userData?.externalId ?: config.externalUserId,
                    advertisingId,
                    config.app,
                    config.umk,
                )
            if (result is ApiSuccess) {
                val responseData = result.data
                // Keep the device id sent back by the server, otherwise store the advertising id
                val updatedData =
                    if (!responseData.deviceId.isNullOrEmpty()) {
                        responseData
                    } else {
                        responseData.copy(deviceId = advertisingId)
                    }
                userDataStorage.saveUserData(updatedData)
                Log.d("UserRepository", "User data updated successfully")
            }
            // A result that is neither ApiSuccess nor ApiError is not logged, but it still returns
            // false.
            if (result is ApiError) {
                Log.e("UserRepository", "Fail to update user data with error($result)")
            }
            result is ApiSuccess
        }
    }
}
