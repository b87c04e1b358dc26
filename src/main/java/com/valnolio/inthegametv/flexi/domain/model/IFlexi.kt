package com.valnolio.inthegametv.flexi.domain.model

interface IFlexi<T> {

    fun initializeModel(vars: Map<String, Any?>): T

    fun invalidateModel(defaultModel: T? = null): T

    /**
     * Invalidates the actual size in pixels for this [IFlexi] model.
     * @param containerWidth The container's width in pixels.
     * @param containerHeight The container's height in pixels.
     * @param screenWidth device's screen width
     * @param screenHeight device's screen height
     */
    fun invalidateActualSizes(containerWidth: Double, containerHeight: Double, screenWidth: Double, screenHeight: Double)

    /**
     * Null lists are skipped; the remaining elements keep their argument order.
     */
    fun <T> concatenate(vararg lists: List<T>?): List<T> {
        return lists
            .filterNotNull()
            .toList()
            .flatten()
    }

    fun indexElements(lastIndex: Int) = lastIndex

    companion object {
        /**
         * "25%" gives 25.0; text that does not parse gives 0.0 rather than failing.
         */
        fun String.asPercentage() = replace("%", "")
            .toDoubleOrNull() ?: 0.0
    }
}
