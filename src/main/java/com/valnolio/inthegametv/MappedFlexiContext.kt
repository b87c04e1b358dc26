package com.valnolio.inthegametv

import com.valnolio.inthegametv.domain.model.InteractionMetadata
import com.valnolio.inthegametv.error.ITGLogger

/**
 * Positions are passed as lambdas, so they are estimated when the logger calls them.
 */
private suspend fun ITGOverlayView.mappedFlexiContext(): ITGLogger.ITGContextInternal =
    ITGLogger.ITGContextInternal(
        null,
        null,
        InteractionMetadata(trigger = "app"),
        null,
        { clockController.estimateCurrentVideoPosition() },
        { clockController.estimateCurrentRelativePosition() },
    )
