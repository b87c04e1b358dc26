/*
 * A design whose sizes are recomputed from screen or container dimensions and whose model T is
 * built from vars.
 */
package com.valnolio.inthegametv.flexi.domain.model

interface IFlexiDesign<T> {
    fun invalidateActualSizes(screenWidth: Double)
    fun invalidateActualSizes(containerWidth: Double, containerHeight: Double, screenWidth: Double, screenHeight: Double)
    fun initializeModel(vars: Map<String, Any?>): T
    fun invalidateModel(defaultModel: T? = null): T
}
