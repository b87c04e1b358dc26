/*
 * Loads stored user data, or returns null if loading throws; the initialization check runs outside
 * the try.
 */
package app.config

import com.telnotra.dmpclient.DMPClient
import com.telnotra.dmpclient.model.UserData

suspend fun UserDataFetcher(): UserData?{
    DMPClient.checkIsInitialized()
    return try {
        DMPClient.userDataStorage.loadUserData()
    }catch (e : Exception){
        null
    }
}
