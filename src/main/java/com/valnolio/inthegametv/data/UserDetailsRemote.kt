/*
 * Holds the id, token and foreign id read from JSON by Gson, and converts them into a Room user
 * row.
 */
package com.valnolio.inthegametv.data

import com.google.gson.annotations.SerializedName
import com.valnolio.inthegametv.data.db.model.UserDB

data class UserDetailsRemote(
    @SerializedName("id")
    val id: String,
    @SerializedName("token")
    val token: String?,
    @SerializedName("foreignId")
    val foreignId: String?
) {

    companion object {
        fun UserDetailsRemote.toUser(): UserDB {
            // The payload has no profile data, so name, email and type become empty strings, level
            // 0 and active true.
            return UserDB(id = id, token = token, name = "", email = "", type = "", level = 0, active = true, foreignId = foreignId)
        }
    }
}
