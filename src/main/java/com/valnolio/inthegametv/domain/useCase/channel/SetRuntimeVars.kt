/*
 * Stores the Param map as the channel repository's runtime vars. In ChannelRepositoryImpl it
 * replaces the previous map whole, with no merging of keys.
 */
package com.valnolio.inthegametv.domain.useCase.channel

import com.valnolio.inthegametv.domain.repository.ChannelRepository
import com.valnolio.inthegametv.domain.useCase.base.NotSuspendableUseCase

class SetRuntimeVars(
    private val channelRepository: ChannelRepository
) : NotSuspendableUseCase<SetRuntimeVars.Param, Unit>() {

    override fun execute(parameters: Param) {
        channelRepository.setRuntimeVars(parameters.vars)
    }

    data class Param(val vars: Map<String, Any>)
}
