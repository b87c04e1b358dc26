package com.jalnovan.kscore.user.model

import org.json.JSONObject

/**
 * The product a transaction bought, as the user JSON holds it.
 */
data class Product(val jsonObject: JSONObject)
