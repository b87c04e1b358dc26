/*
 * Returns the stored user data's userId, or null when nothing is stored.
 */
package app.ads

class UserIdLoader(private val owner: GamServiceImpl) {

    suspend fun load(): String? {
        return owner.userDataStorage.loadUserData()?.userId
    }
}
