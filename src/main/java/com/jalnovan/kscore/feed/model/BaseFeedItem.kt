package com.jalnovan.kscore.feed.model

import com.google.gson.annotations.SerializedName

/**
 * Base class for feed items.
 */
open class BaseFeedItem(
    @SerializedName("baseVcmId")
    open val vcmId: String = "",
    @SerializedName("basePublishDate")
    open val publishDate: Long = System.currentTimeMillis()
)
