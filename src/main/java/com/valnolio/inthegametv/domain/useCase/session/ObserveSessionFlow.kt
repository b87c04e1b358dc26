/*
 * Builds a flow of successful Session resources from the latest schedule, the last video state and
 * the current user, using the receiver's repositories. Because of flatMapLatest, a new schedule or
 * video state cancels the inner flows and starts them again.
 */
package com.valnolio.inthegametv.domain.useCase.session

import com.valnolio.inthegametv.domain.model.Schedule
import com.valnolio.inthegametv.domain.model.Session
import com.valnolio.inthegametv.domain.useCase.base.Resource
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flatMapLatest
import kotlinx.coroutines.flow.map

fun ObserveSession.observeSession(schedules: Flow<Schedule>) =
    schedules.flatMapLatest { schedule ->
        channelRepository.getLastVideoStateAsFlow().flatMapLatest { lastVideoState ->
            userRepository.observeCurrentUser().map { user ->
                Resource.Success(
                    Session(
                        user.id,
                        schedule.slug ?: "",
                        schedule.meta.name ?: "",
                        lastVideoState.first,
                        lastVideoState.second
                    )
                )
            }
        }
    }
