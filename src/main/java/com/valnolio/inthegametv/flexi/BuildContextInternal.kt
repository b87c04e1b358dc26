/*
 * Bundles a flexi's id, name and type with the interaction metadata and the controller's estimated
 * current video and relative positions into a logging context.
 */
package com.valnolio.inthegametv.flexi

import com.valnolio.inthegametv.domain.model.InteractionMetadata
import com.valnolio.inthegametv.error.ITGLogger
import com.valnolio.inthegametv.flexi.domain.model.Flexi

internal suspend fun buildContextInternal(flexi: Flexi, metadata: InteractionMetadata, controller: FlexiController): ITGLogger.ITGContextInternal {
    return ITGLogger.ITGContextInternal(
        flexi.id,
        flexi.name,
        metadata,
        flexi.type,
        controller.estimateCurrentVideoPosition,
        controller.estimateCurrentRelativePosition
    )

}
