/*
 * Room entity for the "user" table, keyed by the string id, which maps one-to-one onto the domain
 * User model.
 */
package com.valnolio.inthegametv.data.db.model

import androidx.room.Entity
import androidx.room.PrimaryKey
import com.valnolio.inthegametv.domain.model.User

@Entity(tableName = "user")
data class UserDB(
    @PrimaryKey
    val id: String,
    val token: String?,
    val name: String,
    val email: String,
    val type: String?,
    val level: Int,
    val active: Boolean,
    val foreignId:String?
) {
    companion object{
        /**
         * Copies every column unchanged, so a new column must be added here and to User, or the
         * domain object silently loses it.
         */
        fun UserDB.toUserDomain(): User {
            return User(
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
}
