package com.valnolio.inthegametv.flexi.domain.model

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

/**
 * Where a mapped value is read: one path in the base document, or a chain of paths whose leading
 * entries name the documents to load next.
 */
sealed class BaseFlexiMappingSource : Parcelable

@Parcelize
data class FlexiMappingSource(val paths: FlexiPath) : BaseFlexiMappingSource()

@Parcelize
data class FlexiMappingSources(val paths: List<FlexiPath>) : BaseFlexiMappingSource()
