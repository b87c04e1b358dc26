/*
 * Passes user persistence straight to UserDao, except clearUserPrefs, which resets FlexiStorage
 * and leaves the DAO rows untouched.
 */
package com.valnolio.inthegametv.data.source

import com.valnolio.inthegametv.data.db.dao.UserDao
import com.valnolio.inthegametv.data.db.model.UserDB
import com.valnolio.inthegametv.flexi.domain.FlexiStorage
import kotlinx.coroutines.flow.Flow

class UserLocaleSourceImpl(
    private val userDao: UserDao
) : UserLocaleSource {
    override fun clearUserPrefs() {
        FlexiStorage.resetUser()
    }

    override fun deleteAll() {
        userDao.deleteAll()
    }

    override fun insert(userDB: UserDB) {
        userDao.insert(userDB)
    }

    override suspend fun getUser(): UserDB? {
        return userDao.getUser()
    }

    /**
     * Returns the DAO's flow as is, so collectors receive whatever it emits, including null.
     */
    override fun observeUser(): Flow<UserDB?> {
        return userDao.observeUser()
    }
}
