/*
 * Models a font spec whose size, line height, color and alignment arrive as strings, checks them,
 * and turns them into pixel sizes. invalidateModel swaps invalid values for defaults. One
 * invalidateActualSizes overload derives sizePixels from a "px" size scaled by screen width. The
 * other derives sizePixels and linePixels as percentages of screen height. The parcel does not
 * carry sizePixels or linePixels, so a rebuilt instance starts both at 0.0 until an invalidate
 * call runs again.
 */
package com.valnolio.inthegametv.flexi.domain.model

import android.os.Parcel
import android.os.Parcelable
import com.valnolio.inthegametv.utils.parseHexColorSafely

data class FlexiFont(
  val id: String?,
  val size: String?,
  val lineHeight: String?,
  val color: String?,
  val family: String?,
  val alignHorizontal: String?,
  val alignVertical: String?,
  var sizePixels: Double = 0.0,
  var linePixels: Double = 0.0
) : Parcelable, IFlexiDesign<FlexiFont> {

  /**
   * Matches enum names ignoring case; null or unknown text falls back to CENTER.
   */
  val alignHorizontalAsEnum: AlignHorizontal
    get() = AlignHorizontal.entries.find { it.name.equals(alignHorizontal, true) } ?: AlignHorizontal.CENTER

  val alignVerticalAsEnum: AlignVertical
    get() = AlignVertical.entries.find { it.name.equals(alignVertical, true) } ?: AlignVertical.CENTER

  /**
   * Only a pixel or bare number parses: "24px" gives 24f, while "4%" gives null because the
   * percent sign stays.
   */
  val sizeAsPx: Float?
    get() = size
      ?.replace("px", "")
      ?.toDoubleOrNull()
      ?.toFloat()

  /**
   * The mirror of sizeAsPx: "4%" gives 4f, while "24px" gives null.
   */
  val sizeAsPercent: Float?
    get() = size
      ?.replace("%", "")
      ?.toDoubleOrNull()
      ?.toFloat()

  val lineHeightAsPercent: Float?
    get() = lineHeight
      ?.replace("%", "")
      ?.toDoubleOrNull()
      ?.toFloat()

  override fun initializeModel(vars: Map<String, Any?>): FlexiFont {
    return copy(
      id = id,
      size = size,
      color = color,
      family = family,
      alignHorizontal = alignHorizontal,
      alignVertical = alignVertical
    )
  }

  /**
   * Runs only when size parses as pixels; otherwise sizePixels keeps its previous value.
   */
  override fun invalidateActualSizes(screenWidth: Double) {
    sizeAsPx?.let { fontSize ->
      val sc = screenWidth
      // Scales relative to a 1920 width by exact match, so "24px" at 3840 gives 48.0, and any
      // unlisted width keeps the factor at 1.0.
      val factor = when {
        sc == 1280.0 -> 0.666

        sc == 1920.0 -> 1.0
        sc == 3840.0 -> 2.0
        sc == 7680.0 -> 4.0
        else -> 1.0
      }
      sizePixels = fontSize * factor
    }
  }

  override fun invalidateActualSizes(
    containerWidth: Double,
    containerHeight: Double,
    screenWidth: Double,
    screenHeight: Double
  ) {
    // Percentages scale by screen height alone, so "4%" at height 1080 gives 43.2; a "px" size
    // leaves sizePixels untouched here.
    sizeAsPercent?.let { f ->
      sizePixels = (f * screenHeight / 100.0f).toDouble()
    }
    lineHeightAsPercent?.let { f ->
      linePixels = (f * screenHeight / 100.0f).toDouble()
    }
  }

  /**
   * Size survives only with a px or % unit and a number from 0 to 1000, so "2000px" becomes "4%";
   * lineHeight and family pass through unchanged.
   */
  override fun invalidateModel(defaultModel: FlexiFont?): FlexiFont {
    // update with default values if not valid
    return copy(
      size = if (!validatePixelValue(size) && !validatePercentValue(size)) SIZE_DEFAULT else size,
      color = if (validateColorValue(color)) color else COLOR_DEFAULT,
      family = family,
      alignHorizontal = if (validateAlignHorizontalValue(alignHorizontal)) alignHorizontal else ALIGN_HORIZONTAL_DEFAULT,
      alignVertical = if (validateAlignVerticalValue(alignVertical)) alignVertical else ALIGN_VERTICAL_DEFAULT
    )
  }

  private fun validatePixelValue(value: String?): Boolean {
    // Text with no parsable number maps to -1 and so fails the range check.
    return value != null && value.contains("px") && value.replace("px", "").toFloatOrNull().let { f ->
      (f ?: -1f) in 0f..1000f
    }
  }

  private fun validatePercentValue(value: String?): Boolean {
    return value != null && value.contains("%") && value.replace("%", "").toFloatOrNull().let { f ->
      (f ?: -1f) in 0f..1000f
    }
  }

  private fun validateColorValue(value: String?): Boolean {
    return value?.let { it.parseHexColorSafely() } != null
  }

  /**
   * The check ignores case, like the enum lookup, so "Left" passes.
   */
  private fun validateAlignHorizontalValue(value: String?): Boolean =
    value?.lowercase() in listOf("left", "center", "right")

  private fun validateAlignVerticalValue(value: String?): Boolean =
    value?.lowercase() in listOf("top", "center", "bottom")

  override fun describeContents(): Int {
    return 0
  }

  /**
   * Writes the seven strings in constructor order, and createFromParcel must read them back in
   * that same order.
   */
  override fun writeToParcel(parcel: Parcel, flags: Int) {
    parcel.writeString(id)
    parcel.writeString(size)
    parcel.writeString(lineHeight)
    parcel.writeString(color)
    parcel.writeString(family)
    parcel.writeString(alignHorizontal)
    parcel.writeString(alignVertical)
  }

  companion object {
    private const val COLOR_DEFAULT = "#FFFFFF"
    private const val SIZE_DEFAULT = "4%"
    private const val ALIGN_HORIZONTAL_DEFAULT = "CENTER"
    private const val ALIGN_VERTICAL_DEFAULT = "CENTER"

    @JvmField
    val CREATOR: Parcelable.Creator<FlexiFont> = object : Parcelable.Creator<FlexiFont> {
      override fun createFromParcel(parcel: Parcel): FlexiFont {
        return FlexiFont(
          id = parcel.readString(),
          size = parcel.readString(),
          lineHeight = parcel.readString(),
          color = parcel.readString(),
          family = parcel.readString(),
          alignHorizontal = parcel.readString(),
          alignVertical = parcel.readString()
        )
      }

      override fun newArray(size: Int): Array<FlexiFont?> {
        return arrayOfNulls(size)
      }
    }

    /**
     * Each access builds a new instance, so a caller that changes its pixel fields affects no
     * other caller.
     */
    val DEFAULT: FlexiFont
      get() = FlexiFont(
        id = null,
        size = SIZE_DEFAULT,
        lineHeight = null,
        color = COLOR_DEFAULT,
        family = "",
        alignHorizontal = ALIGN_HORIZONTAL_DEFAULT,
        alignVertical = ALIGN_VERTICAL_DEFAULT
      )
  }

  override fun toString(): String =
    "FlexiFont(classId=$id, size=$size, color=$color, " +
      "family=$family, alignHorizontal=$alignHorizontal, alignVertical=$alignVertical, sizeAsPx=$sizeAsPx, sizePixels=$sizePixels)"
}
