// Stand-in for the Outbrain SDK's recommendation entity (the SDK is not served here): one
// recommendation read from the stand-in server's JSON by TeadsAdPlacementRecommendations.
package com.fentario.OBSDK.Entities

class OBRecommendation(
    val content: String,
    val thumbnail: OBThumbnail?,
    val isPaid: Boolean,
    val sourceName: String,
    val url: String
)
