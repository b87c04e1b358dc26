/*
 * Builds a logger context whose interaction metadata holds only the given parent, and whose two
 * lambdas ask clockController for the estimated video and relative positions each time they are
 * called.
 */
package com.valnolio.inthegametv

import com.valnolio.inthegametv.domain.model.InteractionMetadata
import com.valnolio.inthegametv.error.ITGLogger

internal suspend fun ITGOverlayView.mappedFlexiContext(parent: String): ITGLogger.ITGContextInternal =
    ITGLogger.ITGContextInternal(
        null,
        null,
        InteractionMetadata(parent = parent),
        null,
        { clockController.estimateCurrentVideoPosition() },
        { clockController.estimateCurrentRelativePosition() },
    )
