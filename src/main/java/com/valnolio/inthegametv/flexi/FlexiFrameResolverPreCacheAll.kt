package com.valnolio.inthegametv.flexi

import com.valnolio.inthegametv.flexi.domain.model.FlexiVideoMetadata
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll

 internal suspend fun FlexiFrameResolver.preCacheAll(
    scope: CoroutineScope,
    flexiVideoMetadata: FlexiVideoMetadata,
    hash: String
): List<String?> {
    // The thirty lazy jobs are started together by awaitAll, and results keep index order,
    // covering 0.webp to 29.webp.
    val deferred = (0 until 30).map { index ->
        scope.async(start = CoroutineStart.LAZY) {
            preCacheFrame(flexiVideoMetadata, hash, index)
        }
    }
    return deferred.awaitAll()
}
