/*
 * Feeds the current-channel flow, with nulls removed, into observeSession. Nothing is emitted
 * until a channel is saved, and clearing the channel triggers no emission. FlowUseCase runs the
 * upstream on Dispatchers.IO and turns an exception into a Failure. Both repositories are internal
 * rather than private, so other code in the module can reach them.
 */
package com.valnolio.inthegametv.domain.useCase.session

import com.valnolio.inthegametv.domain.model.Session
import com.valnolio.inthegametv.domain.repository.ChannelRepository
import com.valnolio.inthegametv.domain.repository.UserRepository
import com.valnolio.inthegametv.domain.useCase.base.FlowUseCase
import com.valnolio.inthegametv.domain.useCase.base.Resource
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.filterNotNull

/**
 * The session of the current channel, its user and the last video state.
 */
class ObserveSession(
    internal val channelRepository: ChannelRepository,
    internal val userRepository: UserRepository
) : FlowUseCase<Unit, Session>(Dispatchers.IO) {

    override fun execute(parameters: Unit): Flow<Resource<Session>> =
        observeSession(channelRepository.getCurrentChannelAsFlow().filterNotNull())
}
