/*
 * Wraps a transaction JSON object and reads its fields into properties once, at construction, with
 * product built from the nested "product" object. Emptiness and toString both depend on the
 * wrapped JSON, so an empty object prints as "". User depends on that when it writes and re-reads
 * its transaction.
 */
package com.jalnovan.kscore.user.model

import com.jalnovan.kscore.helpers.Utils
import org.json.JSONObject

/**
 * This class represents the transaction object used in User class
 */
data class Transaction(val jsonObject: JSONObject) {

    val productId = Utils.getJsonStringValue(jsonObject, "productId")
    val transactionDate = Utils.getJsonLongValue(jsonObject, "transactionDate")
    val expirationDate = Utils.getJsonLongValue(jsonObject, "expirationDate")
    val currency = Utils.getJsonStringValue(jsonObject, "currency")
    val productName = Utils.getJsonStringValue(jsonObject, "productName")
    val productPrice = Utils.getJsonStringValue(jsonObject, "productPrice")
    val productDescription = Utils.getJsonStringValue(jsonObject, "productDescription")
    val freeProductUsed = Utils.getJsonIntValue(jsonObject, "freeProductUsed")
    val product = Product(Utils.getJsonObject(jsonObject, "product"))

    val isEmpty
        get() = !isNotEmpty

    val isNotEmpty
        get() = Utils.isNotEmpty(jsonObject)

    override fun toString(): String {
        return if (Utils.isNotEmpty(jsonObject)) {
            jsonObject.toString()
        } else {
            ""
        }
    }
}
