package com.galvavio.mobile.ui.reports

/**
 * Five report-type constants, SCROLL first; Kotlin permits the trailing comma after the last.
 */
enum class ShortsSliderReportType {
    SCROLL,
    SWIPE,
    TAB_CLICKED,
    ITEM_CLICKED,
    APP_BACKGROUND,
}
