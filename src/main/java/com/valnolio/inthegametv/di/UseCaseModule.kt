/*
 * Builds the app's use-case objects from the repositories that RepositoryModule exposes, and hands
 * them out as internal properties of a single Kotlin object. Every entry is a lazy property, so a
 * use case and anything it depends on are built on first read, and later reads return that same
 * instance. Some entries are built from other entries here rather than from repositories:
 * resolveCreatives wraps findActivities, which wraps the private fetchCreatives, which needs
 * resolveBasicVars. prepareActivity combines three session-settings checks. Because construction
 * happens on access, the order of declarations does not matter to callers.
 */
package com.valnolio.inthegametv.di

import com.valnolio.inthegametv.domain.useCase.activity.FetchCreatives
import com.valnolio.inthegametv.domain.useCase.activity.FindActivities
import com.valnolio.inthegametv.domain.useCase.ads.AdjustTimestamp
import com.valnolio.inthegametv.domain.useCase.ads.GetAdsMetadata
import com.valnolio.inthegametv.domain.useCase.ads.SetAdsMetadata
import com.valnolio.inthegametv.domain.useCase.analytics.ObserveAnalyticsEventSnapshots
import com.valnolio.inthegametv.domain.useCase.analytics.SendAnalyticsEvent
import com.valnolio.inthegametv.domain.useCase.channel.AddInjectionLogIfAbsent
import com.valnolio.inthegametv.domain.useCase.channel.FetchChannelInfo
import com.valnolio.inthegametv.domain.useCase.channel.FetchPauseAdClock
import com.valnolio.inthegametv.domain.useCase.channel.FetchRawFlexi
import com.valnolio.inthegametv.domain.useCase.channel.IsAllBlocked
import com.valnolio.inthegametv.domain.useCase.channel.IsAllBlockedIncludingPauseAd
import com.valnolio.inthegametv.domain.useCase.channel.IsITGMuted
import com.valnolio.inthegametv.domain.useCase.channel.IsLiveChannel
import com.valnolio.inthegametv.domain.useCase.channel.LoadChannel
import com.valnolio.inthegametv.domain.useCase.channel.ReleaseChannelData
import com.valnolio.inthegametv.domain.useCase.channel.SetChannelInfo
import com.valnolio.inthegametv.domain.useCase.channel.SetRuntimeVars
import com.valnolio.inthegametv.domain.useCase.channel.UpdateLastVideoDuration
import com.valnolio.inthegametv.domain.useCase.channel.UpdateLastVideoState
import com.valnolio.inthegametv.domain.useCase.channel.UpdateLastVideoTime
import com.valnolio.inthegametv.domain.useCase.clock.GetClocksToSchedule
import com.valnolio.inthegametv.domain.useCase.clock.GetLastClockId
import com.valnolio.inthegametv.domain.useCase.clock.ResolveCreatives
import com.valnolio.inthegametv.domain.useCase.debug.ClearLogs
import com.valnolio.inthegametv.domain.useCase.debug.EmitLog
import com.valnolio.inthegametv.domain.useCase.debug.ObserveLogs
import com.valnolio.inthegametv.domain.useCase.injectionValidation.PrepareActivity
import com.valnolio.inthegametv.domain.useCase.session.ObserveSession
import com.valnolio.inthegametv.domain.useCase.sessionSettings.SetAllBlockedForSession
import com.valnolio.inthegametv.domain.useCase.sessionSettings.SetITGMuted
import com.valnolio.inthegametv.domain.useCase.user.AuthenticateUseCase
import com.valnolio.inthegametv.domain.useCase.user.FetchCurrentUser
import com.valnolio.inthegametv.domain.useCase.vars.ResolveBasicVars

/**
 * Each property uses Kotlin's default synchronized lazy mode, so concurrent first reads still
 * produce exactly one instance per entry.
 */
object UseCaseModule {
    /**
     * The arguments here are positional, so they bind in the constructor's parameter order;
     * swapping these three repositories would hand each parameter a different one. Entries that
     * use named arguments do not have this constraint.
     */
    internal val loadChannel: LoadChannel by lazy {
        LoadChannel(
            RepositoryModule.channelRepository,
            RepositoryModule.debugRepository,
            RepositoryModule.userRepository
        )
    }

    internal val observeSession: ObserveSession by lazy {
        ObserveSession(
            channelRepository = RepositoryModule.channelRepository,
            userRepository = RepositoryModule.userRepository,
        )
    }

    internal val fetchCurrentUser: FetchCurrentUser by lazy {
        FetchCurrentUser(userRepository = RepositoryModule.userRepository)
    }

    /**
     * Also positional: the user repository must stay first and the channel repository second.
     */
    internal val authenticateUseCase: AuthenticateUseCase by lazy {
        AuthenticateUseCase(
            RepositoryModule.userRepository,
            RepositoryModule.channelRepository
        )
    }

    internal val updateLastVideoState: UpdateLastVideoState by lazy {
        UpdateLastVideoState(channelRepository = RepositoryModule.channelRepository)
    }

    internal val updateLastVideoTime: UpdateLastVideoTime by lazy {
        UpdateLastVideoTime(channelRepository = RepositoryModule.channelRepository)
    }

    /**
     * fetchCreatives is declared further down, and this reference to it works only because both
     * properties are lazy. If they were eager vals in the same object, this one would read
     * fetchCreatives before its initializer had run. Reading this property also forces
     * fetchCreatives and resolveBasicVars to be built if they have not been yet.
     */
    internal val findActivities: FindActivities by lazy {
        FindActivities(fetchCreatives = fetchCreatives)
    }

    /**
     * Receives the isAllBlocked, isAllBlockedIncludingPauseAd and isITGMuted entries of this
     * object rather than new instances, so it runs the very objects other callers of those
     * properties get. The parameter named isItgMuted takes the property isITGMuted.
     */
    internal val prepareActivity: PrepareActivity by lazy {
        PrepareActivity(
            isAllBlocked = isAllBlocked,
            isAllBlockedIncludingPauseAd = isAllBlockedIncludingPauseAd,
            isItgMuted = isITGMuted,
        )
    }

    internal val sendAnalyticsEvent: SendAnalyticsEvent by lazy {
        SendAnalyticsEvent(
            analyticsRepository = RepositoryModule.analyticsRepository,
            channelRepository = RepositoryModule.channelRepository,
        )
    }

    /**
     * This check, IsAllBlockedIncludingPauseAd, SetAllBlockedForSession, SetITGMuted and
     * IsITGMuted are all constructed with RepositoryModule.sessionSettingsRepository.
     */
    internal val isAllBlocked: IsAllBlocked by lazy {
        IsAllBlocked(sessionSettingsRepository = RepositoryModule.sessionSettingsRepository)
    }

    internal val isAllBlockedIncludingPauseAd: IsAllBlockedIncludingPauseAd by lazy {
        IsAllBlockedIncludingPauseAd(sessionSettingsRepository = RepositoryModule.sessionSettingsRepository)
    }

    internal val addInjectionLogIfAbsent: AddInjectionLogIfAbsent by lazy {
        AddInjectionLogIfAbsent(channelRepository = RepositoryModule.channelRepository)
    }

    internal val isLiveChannel: IsLiveChannel by lazy {
        IsLiveChannel(channelRepository = RepositoryModule.channelRepository)
    }

    internal val fetchChannelInfo: FetchChannelInfo by lazy {
        FetchChannelInfo(channelRepository = RepositoryModule.channelRepository)
    }

    internal val setChannelInfo: SetChannelInfo by lazy {
        SetChannelInfo(channelRepository = RepositoryModule.channelRepository)
    }

    internal val setAllBlockedForSession: SetAllBlockedForSession by lazy {
        SetAllBlockedForSession(sessionSettingsRepository = RepositoryModule.sessionSettingsRepository)
    }

    internal val getClocksToSchedule: GetClocksToSchedule by lazy {
        GetClocksToSchedule(channelRepository = RepositoryModule.channelRepository)

    }

    internal val getLastClockId: GetLastClockId by lazy {
        GetLastClockId(channelRepository = RepositoryModule.channelRepository)
    }

    internal val setAdsMetadata: SetAdsMetadata by lazy {
        SetAdsMetadata(channelRepository = RepositoryModule.channelRepository)
    }

    internal val getAdsMetadata: GetAdsMetadata by lazy {
        GetAdsMetadata(channelRepository = RepositoryModule.channelRepository)
    }

    /**
     * Constructed with the channel and debug repositories, two of the three that LoadChannel
     * receives.
     */
    internal val releaseChannelData: ReleaseChannelData by lazy {
        ReleaseChannelData(
            channelRepository = RepositoryModule.channelRepository,
            debugRepository = RepositoryModule.debugRepository
        )
    }

    internal val adjustTimestamp: AdjustTimestamp by lazy {
        AdjustTimestamp(channelRepository = RepositoryModule.channelRepository)
    }

    /**
     * Named arguments let the debug repository come first here even though other entries list the
     * channel repository first.
     */
    internal val emitLog: EmitLog by lazy {
        EmitLog(
            debugRepository = RepositoryModule.debugRepository,
            channelRepository = RepositoryModule.channelRepository
        )
    }

    internal val clearLogs: ClearLogs by lazy {
        ClearLogs(debugRepository = RepositoryModule.debugRepository)
    }

    internal val observeLogs: ObserveLogs by lazy {
        ObserveLogs(debugRepository = RepositoryModule.debugRepository)
    }

    internal val observeAnalyticsEventSnapshots: ObserveAnalyticsEventSnapshots by lazy {
        ObserveAnalyticsEventSnapshots(analyticsRepository = RepositoryModule.analyticsRepository)
    }

    /**
     * The only private entry, so code outside this object reaches creative fetching only through
     * findActivities or resolveCreatives. Its resolveBasicVars argument is the lazy entry declared
     * below, so the first access here also builds ResolveBasicVars.
     */
    private val fetchCreatives: FetchCreatives by lazy {
        FetchCreatives(
            activityRepository = RepositoryModule.activityRepository,
            resolveBasicVars = resolveBasicVars
        )
    }

    /**
     * Constructed, like most entries here, with only RepositoryModule.channelRepository.
     */
    internal val updateLastVideoDuration: UpdateLastVideoDuration by lazy {
        UpdateLastVideoDuration(channelRepository = RepositoryModule.channelRepository)
    }

    internal val setRuntimeVars: SetRuntimeVars by lazy {
        SetRuntimeVars(channelRepository = RepositoryModule.channelRepository)
    }

    internal val fetchPauseAdClock: FetchPauseAdClock by lazy {
        FetchPauseAdClock(channelRepository = RepositoryModule.channelRepository)
    }

    /**
     * Constructed with the activity repository, the same one fetchCreatives uses, but without
     * variable resolution.
     */
    internal val fetchRawFlexi: FetchRawFlexi by lazy {
        FetchRawFlexi(activityRepository = RepositoryModule.activityRepository)
    }

    /**
     * Both internal and consumed by fetchCreatives, so one instance serves that chain and any
     * direct callers.
     */
    internal val resolveBasicVars: ResolveBasicVars by lazy {
        ResolveBasicVars(
            channelRepository = RepositoryModule.channelRepository,
            userRepository = RepositoryModule.userRepository
        )
    }

    internal val setITGMuted: SetITGMuted by lazy {
        SetITGMuted(sessionSettingsRepository = RepositoryModule.sessionSettingsRepository)
    }

    /**
     * Exposed directly and also passed into prepareActivity, so both uses share this instance.
     */
    internal val isITGMuted: IsITGMuted by lazy {
        IsITGMuted(sessionSettingsRepository = RepositoryModule.sessionSettingsRepository)
    }

    /**
     * This is the top of the creative chain. The first read of this property triggers
     * ResolveBasicVars, then FetchCreatives, then FindActivities, and finally this object. The
     * innermost is constructed first because each initializer must read its dependency before its
     * own constructor call can complete.
     */
    internal val resolveCreatives: ResolveCreatives by lazy {
        ResolveCreatives(findActivities = findActivities)
    }
}
