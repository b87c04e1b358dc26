package com.valnolio.inthegametv.flexi.domain.model

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

/**
 * An XPath into a VAST or other XML document.
 */
@Parcelize
data class FlexiPath(val path: String) : Parcelable
