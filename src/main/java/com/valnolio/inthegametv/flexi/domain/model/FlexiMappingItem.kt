/*
 * Parcelable mapping that pairs one destination with its list of sources.
 */
package com.valnolio.inthegametv.flexi.domain.model

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

@Parcelize
data class FlexiMappingItem(
  val destination: FlexiMappingDestination,
  val source: List<BaseFlexiMappingSource>,
) : Parcelable
