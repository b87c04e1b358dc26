/*
 * Returns the ads metadata list last stored in the channel repository, synchronously on the
 * caller's thread. With ChannelRepositoryImpl, that list is empty until it is set and again after
 * it is cleared.
 */
package com.valnolio.inthegametv.domain.useCase.ads

import com.valnolio.inthegametv.AdItemMetadata
import com.valnolio.inthegametv.domain.repository.ChannelRepository
import com.valnolio.inthegametv.domain.useCase.base.NotSuspendableUseCase

class GetAdsMetadata(
    private val channelRepository: ChannelRepository
) : NotSuspendableUseCase<Unit, List<AdItemMetadata>>() {

    override fun execute(parameters: Unit): List<AdItemMetadata> {
        return channelRepository.getAdsMetadata()
    }
}
