/*
 * Holds a user's identity fields and transaction and round-trips them through a JSON string.
 * toString() writes every field as a string, and init reads such a string from jsonObjectString.
 * When that JSON is non-empty, its values replace the explicit constructor arguments.
 */
package com.jalnovan.kscore.user.model

import com.jalnovan.kscore.helpers.Utils
import org.json.JSONObject

/**
 * This is an object class that represents a logged user
 */
data class User(
    var accountId: String = "",
    var email: String = "",
    var userName: String = "",
    var lastGdsRequestDate: Long = 0L,
    val jsonObjectString: String = ""
) {
    var transaction: Transaction = Transaction(JSONObject())

    init {
        // Unparseable input falls back to an empty object, so the constructor arguments stay as
        // they are.
        val jsonObject = try {
            JSONObject(jsonObjectString)
        } catch (e: Exception) {
            JSONObject()
        }

        with(jsonObject) {
            if (Utils.isNotEmpty(jsonObject)) {
                accountId = Utils.getJsonStringValue(this, "accountId")
                email = Utils.getJsonStringValue(this, "email")
                userName = Utils.getJsonStringValue(this, "userName")
                // toString writes this number as a string, so it is read as one and converted,
                // e.g. "12345" becomes 12345L.
                lastGdsRequestDate =
                    Utils.getJsonStringValue(this, "lastGdsRequestDate").toLong()

                // The transaction is nested as text. An empty Transaction is written as "", so the
                // blank check skips it and the default empty transaction remains.
                Utils.getJsonStringValue(this, "transaction").also {
                    if (it.isNotBlank()) {
                        try {
                            transaction = Transaction(JSONObject(it))
                        } catch (e: Exception) {
                            // No subscription
                        }
                    }
                }

            }
        }
    }

    /**
     * Checks if transaction contains data
     */
    val hasSubscription
        get() = transaction.isNotEmpty

    /**
     * Checks if all basic fields are blank
     */
    val isEmpty
        get() = accountId.isBlank() && email.isBlank() && userName.isBlank()

    val isNotEmpty
        get() = !isEmpty

    /**
     * Converts model to JSONObject string
     */
    override fun toString(): String {
        // Every value is a String, so the transaction lands as escaped JSON text rather than a
        // nested object, which matches how init reads it back.
        return JSONObject(
            HashMap<String, String>().apply {
                put("accountId", accountId)
                put("email", email)
                put("userName", userName)
                put("lastGdsRequestDate", lastGdsRequestDate.toString())
                put(
                    "transaction",
                    transaction.toString()
                )
            }
        ).toString()
    }

    /**
     * Compares object to empty User object
     */
    val isBlank
        get() = this == User()
    /**
     * Unlike isEmpty, this compares every constructor property with the defaults, including
     * lastGdsRequestDate and jsonObjectString. transaction is declared in the body, so data-class
     * equality ignores it.
     */
    val isNotBlank
        get() = !isBlank
}
