/*
 * Holds optional memory thresholds and flags for Android, each nullable in the constructor and
 * read through a non-null getter. A getter returns the constructor value when it is set and
 * otherwise the matching companion constant. DEFAULT fills every field with those same constants.
 */
package com.valnolio.inthegametv.domain.model

data class AndroidMemorySpecs(
    private val initMb: Double?,
    private val showFlexiMb: Double?,
    private val showMCMb: Double?,
    private val showVideoMb: Double?,
    private val mcMultiplicator: Double?,
    private val showMCLowMemory: Boolean?,
    private val showVideoLowMemory: Boolean?,
    private val enableLiveMemoryMonitoring: Boolean?
) {
    /**
     * Each getter re-checks its field on every read. For example, initMb = null yields 75.0, while
     * initMb = 90.0 yields 90.0.
     */
    val initMBValue: Double
        get() = initMb ?: INITMBDEFAULT

    val showFlexiMbValue: Double
        get() = showFlexiMb ?: SHOWMBVALUE

    val showMCMbValue: Double
        get() = showMCMb ?: SHOWMCMBVALUE

    val showVideoMbValue: Double
        get() = showVideoMb ?: SHOWVIDEOMBVALUE

    val mcMultiplicatorValue: Double
        get() = mcMultiplicator ?: MCMULTIPLICATOR

    val showMCLowMemoryValue: Boolean
        get() = showMCLowMemory ?: SHOWMCLOWMMEMORY

    val showVideoLowMemoryValue: Boolean
        get() = showVideoLowMemory ?: SHOWVIDEOLOWMMEMORY

    val enableLiveMemoryMonitoringValue: Boolean
        get() = enableLiveMemoryMonitoring ?: ENABLE_LIVE_MEMORY_MONITORING

    companion object {
        const val INITMBDEFAULT = 75.0
        const val SHOWMBVALUE = 120.0
        const val SHOWMCMBVALUE = 220.0
        const val SHOWVIDEOMBVALUE = 150.0
        const val MCMULTIPLICATOR = 25.0
        const val SHOWMCLOWMMEMORY = false
        const val SHOWVIDEOLOWMMEMORY = false
        const val ENABLE_LIVE_MEMORY_MONITORING = false
        /**
         * All getters on DEFAULT return the same values as on an instance built with all nulls.
         * Data-class equals compares the private nullable fields, though, so the two instances are
         * not equal.
         */
        val DEFAULT: AndroidMemorySpecs = AndroidMemorySpecs(
            initMb = INITMBDEFAULT,
            showFlexiMb = SHOWMBVALUE,
            showMCMb = SHOWMCMBVALUE,
            showVideoMb = SHOWVIDEOMBVALUE,
            mcMultiplicator = MCMULTIPLICATOR,
            showMCLowMemory = SHOWMCLOWMMEMORY,
            showVideoLowMemory = SHOWVIDEOLOWMMEMORY,
            enableLiveMemoryMonitoring = ENABLE_LIVE_MEMORY_MONITORING
        )
    }
}
