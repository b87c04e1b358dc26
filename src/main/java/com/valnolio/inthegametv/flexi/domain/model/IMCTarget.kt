package com.valnolio.inthegametv.flexi.domain.model

import com.valnolio.inthegametv.flexi.FlexiFrameResolver

/**
 * A model whose value can be played through MC frames: the source value, its frame metadata and
 * the cached manifest.
 */
abstract class IMCTarget {
    abstract val mcValue: String?
    abstract var frames: FlexiVideoMetadata?
    abstract var lastModified: String?
    abstract var manifest: FlexiFrameResolver.Manifest?
}
