package com.jalnovan.kscore.user.model

/**
 * One promo ad of a promo activity answer (read by Gson).
 */
class PromoAd
