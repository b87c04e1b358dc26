/*
 * Contract for a suspending check that takes a possibly null Flexi model, its presentation and
 * interaction metadata, and returns a model or null.
 */
package com.valnolio.inthegametv.flexi.domain

import com.valnolio.inthegametv.domain.model.InteractionMetadata
import com.valnolio.inthegametv.flexi.FlexiMainComponent
import com.valnolio.inthegametv.flexi.domain.model.FlexiModel

interface FlexiVideoChecker {
    suspend fun validateVideo(
        flexi: FlexiModel?,
        flexiPresentation: FlexiMainComponent.FlexiPresentation,
        interactionMetadata: InteractionMetadata?
    ): FlexiModel?
}
