/*
 * Builds the data-layer repositories and exposes each as a lazily created internal property, so
 * nothing is constructed until first read. Each private provide function wires an implementation
 * to its sources. The user repository gets the database DAO, a remote source and a
 * preferences-backed token source, so DatabaseModule.DB and ITGPreferencesModule.ITGPreferences
 * must be usable before userRepository is first read. Channel, activity and analytics repositories
 * receive function references to NetworkManager services rather than service instances, so the
 * current service is read on each call.
 */
package com.valnolio.inthegametv.di

import com.valnolio.inthegametv.data.repository.ActivityRepositoryImpl
import com.valnolio.inthegametv.data.repository.AnalyticsRepositoryImpl
import com.valnolio.inthegametv.data.repository.ChannelRepositoryImpl
import com.valnolio.inthegametv.data.repository.SessionSettingsRepositoryImpl
import com.valnolio.inthegametv.data.repository.UserRepositoryImpl
import com.valnolio.inthegametv.data.source.ChannelSourceImpl
import com.valnolio.inthegametv.data.source.UserLocaleSourceImpl
import com.valnolio.inthegametv.data.source.UserRemoteSourceImpl
import com.valnolio.inthegametv.data.source.UserTokenSourceImpl
import com.valnolio.inthegametv.domain.repository.ActivityRepository
import com.valnolio.inthegametv.domain.repository.AnalyticsRepository
import com.valnolio.inthegametv.domain.repository.ChannelRepository
import com.valnolio.inthegametv.domain.repository.DebugRepository
import com.valnolio.inthegametv.domain.repository.SessionSettingsRepository
import com.valnolio.inthegametv.domain.repository.UserRepository

/**
 * Singleton module providing the repository implementations of the data layer.
 */
object RepositoryModule {

  /**
   * Provides UserRepository implementation
   */
  private fun provideUserRepository(): UserRepository = UserRepositoryImpl(
    userLocaleSource = UserLocaleSourceImpl(DatabaseModule.DB.userDao()),
    userRemoteSource = UserRemoteSourceImpl(),
    userTokenSource = UserTokenSourceImpl(ITGPreferencesModule.ITGPreferences)
  )

  /**
   * Provides ChannelRepository implementation
   */
  private fun provideChannelRepository(): ChannelRepository = ChannelRepositoryImpl(
    remoteSource = ChannelSourceImpl(
      baseServiceLocator = NetworkManager::baseService
    )
  )

  /**
   * Provides SessionSettingsRepository implementation
   */
  private fun provideSessionSettingsRepository(): SessionSettingsRepository = SessionSettingsRepositoryImpl()

  /**
   * Provides ActivityRepository implementation
   */
  private fun provideActivityRepository(): ActivityRepository = ActivityRepositoryImpl(
    authorizedServiceLocator = NetworkManager::authorizedService
  )

  /**
   * Provides AnalyticsRepository implementation
   */
  private fun provideAnalyticsRepository(): AnalyticsRepository = AnalyticsRepositoryImpl(
    analyticsServiceLocator = NetworkManager::analyticsService
  )

  /**
   * Kotlin's default lazy is synchronized, so concurrent first reads still build a single
   * instance.
   */
  internal val userRepository: UserRepository by lazy { provideUserRepository() }
  internal val channelRepository: ChannelRepository by lazy { provideChannelRepository() }

  // The analytics repository implementation also serves as the debug repository
  internal val debugRepository: DebugRepository by lazy { analyticsRepository as DebugRepository }

  /**
   * Takes no arguments, so its first read depends on no other module state.
   */
  internal val sessionSettingsRepository: SessionSettingsRepository by lazy { provideSessionSettingsRepository() }

  internal val activityRepository: ActivityRepository by lazy { provideActivityRepository() }

  /**
   * Also backs debugRepository, whose first read forces this initializer and then casts the
   * result, throwing ClassCastException if the implementation is not a DebugRepository.
   */
  internal val analyticsRepository: AnalyticsRepository by lazy { provideAnalyticsRepository() }
}
