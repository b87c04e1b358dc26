/*
 * Parcelable pair of a class id and its list of segment strings.
 */
package com.valnolio.inthegametv.flexi.domain.model

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

@Parcelize
data class FlexiMappingDestination(
  val classId: String,
  val segments: List<String>
) : Parcelable
