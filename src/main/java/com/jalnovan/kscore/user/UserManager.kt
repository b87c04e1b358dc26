package com.jalnovan.kscore.user

import com.jalnovan.kscore.Audience.AudienceManager
import com.jalnovan.kscore.ksplayer.helpers.VideoAdsPolicy
import com.jalnovan.kscore.user.model.User

/**
 * The logged user, if any, and what it entitles: no user means no subscription and all ads.
 */
object UserManager {
    var user: User = User()

    val isUserExist: Boolean
        @JvmName("isUserExistValue") get() = user.isNotEmpty

    fun isUserExist(): Boolean = isUserExist

    val isUserSubscribed: Boolean
        get() = isUserExist && user.hasSubscription

    val accountIdOrNull: String?
        @JvmName("accountIdOrNullValue") get() = user.accountId.takeIf { isUserExist && it.isNotBlank() }

    fun getAccountIdOrNull(): String? = accountIdOrNull

    val productIdOrNull: Any?
        get() = user.transaction.productId.takeIf { isUserSubscribed && it.isNotBlank() }

    val expirationDateOrNull: Any?
        get() = user.transaction.expirationDate.takeIf { isUserSubscribed && it > 0 }

    /**
     * A subscription counts while it has not expired.
     */
    fun isPayingUser(): Boolean = isUserSubscribed && user.transaction.expirationDate > System.currentTimeMillis()

    fun getUserAdsPolicy(): VideoAdsPolicy = if (isPayingUser()) VideoAdsPolicy.NO_ADS else VideoAdsPolicy.ALL_ADS

    fun getUserGroup(): String = AudienceManager.audience.userGroup
}
