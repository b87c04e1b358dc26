/*
 * Eight fixed reason constants; NONE is declared first, so its ordinal is zero.
 */
package com.galvavio.mobile.ui.reports

enum class PendingPvReason {
    NONE,
    FIRST_LOAD,
    FETCHING,
    REFRESH,
    BG_TO_FG,
    RETURN_FROM_CHILD,
    RETURN_FROM_TAB,
    FROM_VIDEO
}
