/*
 * Stores the list in Param as the repository's ads metadata. The list replaces, rather than
 * extends, any earlier one, and GetAdsMetadata reads it back.
 */
package com.valnolio.inthegametv.domain.useCase.ads

import com.valnolio.inthegametv.AdItemMetadata
import com.valnolio.inthegametv.domain.repository.ChannelRepository
import com.valnolio.inthegametv.domain.useCase.base.NotSuspendableUseCase

class SetAdsMetadata(
    private val channelRepository: ChannelRepository
) : NotSuspendableUseCase<SetAdsMetadata.Param, Unit>() {

    override fun execute(parameters: Param) {
        channelRepository.setAdsMetadata(parameters.value)
    }

    data class Param(val value: List<AdItemMetadata>)
}
