/*
 * Holds optional client settings that the init lambda fills and init copies field by field into
 * DMPClientConfig. Every field defaults to null.
 */
package com.telnotra.dmpclient

import android.location.Location
import com.telnotra.dmpclient.model.ENVTYPE

data class DMPClientConfigBuilder(
    var externalUserId: String? = null,
    var umk: String? = null,
    var data: String? = null,
    var category: String? = null,
    var contentTitle: String? = null,
    var tags: Set<String>? = null,
    var browser: String? = null,
    var device: String? = null,
    var country: String? = null,
    var city: String? = null,
    var location: Location? = null,
    var refUrl: String? = null,
    var page: String? = null,
    var userAgent: String? = null,
    var app: String? = null,
    var envType: ENVTYPE? = null
)
