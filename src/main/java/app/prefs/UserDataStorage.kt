/*
 * Contract for keeping one user-data value, with suspend save and load and a Flow for watching
 * changes.
 */
package app.prefs

import kotlinx.coroutines.flow.Flow

interface UserDataStorage<T> {
    suspend fun saveUserData(userData: T)
    suspend fun loadUserData(): T?
    fun observeUserData(): Flow<T?>
}
