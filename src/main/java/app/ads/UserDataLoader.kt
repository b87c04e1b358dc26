/*
 * Reads stored user data, turning any exception from the storage into a null result.
 */
package app.ads

import com.telnotra.dmpclient.model.UserData

class UserDataLoader(private val owner: GamServiceImpl) {

    suspend fun load(): UserData? {
        return try {
            owner.userDataStorage.loadUserData()
        } catch (_: Exception) {
            null
        }
    }
}
