/*
 * Domain user model whose toUserDB extension copies every field one-to-one into the database
 * UserDB type.
 */
package com.valnolio.inthegametv.domain.model

import com.valnolio.inthegametv.data.db.model.UserDB

data class User(
    val id: String,
    val token: String?,
    val name: String,
    val email: String,
    val type: String?,
    val level: Int,
    val active: Boolean,
    val foreignId: String?
) {

    companion object {
        private const val DEFAULT_TS_KEY = "default_ts_key"
        /**
         * Because it is declared inside the companion object, code outside User must import it
         * from the companion to call it.
         */
        fun User.toUserDB(): UserDB =
            UserDB(
                id = id,
                token = token,
                name = name,
                email = email,
                type = type,
                level = level,
                active = active,
                foreignId = foreignId
            )
    }
}
