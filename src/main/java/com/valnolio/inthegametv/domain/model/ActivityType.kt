package com.valnolio.inthegametv.domain.model

/**
 * Defines the available activity types in the application.
 */
enum class ActivityType(private val alternativeName: String = "") {
    /**
     * Neither entry passes alternativeName, so both keep the constructor default.
     */
    FLEXI,
    UNKNOWN;
}
