/*
 * Holds a nullable String in a StateFlow that starts at null. The value lasts only as long as this
 * instance, and observers get the current value right away.
 */
package app.storage.memory

import app.prefs.UserDataStorage
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.update

class InMemoryUserDataStorage : UserDataStorage<String?> {
    private val state: MutableStateFlow<String?> = MutableStateFlow(null)

    override suspend fun saveUserData(userData: String?) {
        state.update { userData }
    }

    override fun observeUserData(): Flow<String?> = state

    override suspend fun loadUserData(): String? = state.value
}
