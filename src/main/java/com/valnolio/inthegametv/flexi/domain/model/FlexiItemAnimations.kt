/*
 * Holds a flexi item's optional in and out animation settings (animation name, time, fade flag and
 * delay) as a Parcelable value. invalidateModel fills every null setting with its companion
 * default, and DEFAULT gives an instance with all settings at those defaults.
 * animationOutTotalTime turns the out time and out delay into a single rounded length.
 * invalidateActualSizes has an empty body.
 */
package com.valnolio.inthegametv.flexi.domain.model

import android.os.Parcelable
import kotlinx.parcelize.Parcelize
import kotlin.math.roundToLong

@Parcelize
data class FlexiItemAnimations(
  val id: String?,
  override val animationIn: String?,
  override val animationInTime: Double?,
  override val animationOut: String?,
  override val animationOutTime: Double?,
  override val animationInFade: Boolean?,
  override val animationOutFade: Boolean?,
  override val animationInDelay: Double?,
  override val animationOutDelay: Double?,
):
  Parcelable,
  IFlexi<FlexiItemAnimations>,
  IFlexiAnimation {

  /**
   * Keeps each non-null value and the id, and replaces each null with its default; e.g.
   * animationIn null and animationInTime 1.5 give "fade" and 1.5.
   */
  override fun invalidateModel(default: FlexiItemAnimations?): FlexiItemAnimations =
    this.copy(
      animationIn = this.animationIn ?: ANIMATION_IN_DEFAULT,
      animationOut = this.animationOut ?: ANIMATION_OUT_DEFAULT,
      animationInTime = this.animationInTime ?: ANIMATION_IN_TIME_DEFAULT,
      animationOutTime = this.animationOutTime ?: ANIMATION_OUT_TIME_DEFAULT,
      animationInFade = this.animationInFade ?: ANIMATION_IN_FADE_DEFAULT,
      animationOutFade = this.animationOutFade ?: ANIMATION_OUT_FADE_DEFAULT,
      animationInDelay = this.animationInDelay ?: ANIMATION_IN_DELAY_DEFAULT,
      animationOutDelay = this.animationOutDelay ?: ANIMATION_OUT_DELAY_DEFAULT,
    )

  override fun invalidateActualSizes(containerWidth: Double, containerHeight: Double, screenWidth: Double, screenHeight: Double) {}

  /**
   * Copies id, animationIn and animationOut with their current values, so the result equals this
   * instance.
   */
  override fun initializeModel(vars: Map<String, Any?>): FlexiItemAnimations =
    this.copy(
      id = this.id,
      animationIn = this.animationIn,
      animationOut = this.animationOut,
    )

  /**
   * Adds out time and out delay, counting null as zero, then rounds to the nearest Long; e.g. 0.3
   * + 0.4 = 0.7 gives 1. roundToLong throws if the sum is NaN.
   */
  val animationOutTotalTime: Long
    get() = ((this.animationOutTime ?: 0.0) + (this.animationOutDelay ?: 0.0)).roundToLong()

  companion object {
    private const val ANIMATION_IN_DEFAULT = "fade"
    private const val ANIMATION_OUT_DEFAULT = "fade"
    private const val ANIMATION_IN_TIME_DEFAULT = 0.0
    private const val ANIMATION_OUT_TIME_DEFAULT = 0.0
    private const val ANIMATION_IN_FADE_DEFAULT = false
    private const val ANIMATION_OUT_FADE_DEFAULT = false
    private const val ANIMATION_IN_DELAY_DEFAULT = 0.0
    private const val ANIMATION_OUT_DELAY_DEFAULT = 0.0

    // The getter builds a new instance on each access, with id null.
    val DEFAULT: FlexiItemAnimations
      get() =
        FlexiItemAnimations(
          id = null,
          animationIn = ANIMATION_IN_DEFAULT,
          animationOut = ANIMATION_OUT_DEFAULT,
          animationInTime = ANIMATION_IN_TIME_DEFAULT,
          animationOutTime = ANIMATION_OUT_TIME_DEFAULT,
          animationInFade = false,
          animationOutFade = false,
          animationInDelay = ANIMATION_IN_DELAY_DEFAULT,
          animationOutDelay = ANIMATION_OUT_DELAY_DEFAULT,
        )
  }
}
