/*
 * Hands saveBitmap the frame URL baseUrl/hash/index.webp, after removing one trailing slash from
 * baseUrl.
 */
package com.valnolio.inthegametv.flexi

import com.valnolio.inthegametv.flexi.domain.model.FlexiVideoMetadata

 internal suspend fun FlexiFrameResolver.preCacheFrame(
    flexiVideoMetadata: FlexiVideoMetadata,
    hash: String,
    index: Int
) = saveBitmap(
    "${flexiVideoMetadata.baseUrl.removeSuffix("/")}/${hash}/${index}.webp"
)
