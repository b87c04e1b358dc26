/*
 * Declares local user storage: insert, one-shot or observed reads, deleting all users and
 * resetting preferences.
 */
package com.valnolio.inthegametv.data.source

import com.valnolio.inthegametv.data.db.model.UserDB
import kotlinx.coroutines.flow.Flow

interface UserLocaleSource {
    fun clearUserPrefs()
    fun insert(userDB: UserDB)
    suspend fun getUser(): UserDB?
    fun observeUser(): Flow<UserDB?>
    fun deleteAll()
}
