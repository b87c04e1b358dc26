/*
 * Forwards every argument to initiateManifestGeneration in the same order, inserting
 * flexiVideoMetadata.sheetSize before the context resolver, and returns that call's pair
 * unchanged.
 */
package com.valnolio.inthegametv.flexi

import com.valnolio.inthegametv.error.ITGLogger
import com.valnolio.inthegametv.flexi.domain.model.FlexiVideoMetadata

suspend fun FlexiFrameResolver.manifestGenResult(
    flexiVideoMetadata: FlexiVideoMetadata,
    lastTs: String,
    resolution: String,
    host: String,
    name: String,
    url: String,
    hash: String,
    itgContextInternalResolver: suspend () -> ITGLogger.ITGContextInternal,
    vastErrorLinks: List<String>,
): Pair<Boolean, String?> {
    // sheetSize always comes from flexiVideoMetadata, so a caller cannot supply a different sheet
    // size here.
    return initiateManifestGeneration(
        flexiVideoMetadata,
        lastTs,
        resolution,
        host,
        name,
        url,
        hash,
        flexiVideoMetadata.sheetSize,
        itgContextInternalResolver,
        vastErrorLinks
    )
}
