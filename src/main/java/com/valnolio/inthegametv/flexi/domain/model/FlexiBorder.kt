/*
 * Holds a component's border color, opacity and radius as strings and turns them into drawing
 * values. invalidateModel swaps each invalid field for this class's own fixed default and never
 * reads defaultModel; initializeModel returns an equal copy. hasBorder and getBorderRadius read
 * the stored strings on each call.
 */
package com.valnolio.inthegametv.flexi.domain.model

import android.os.Parcelable

import com.valnolio.inthegametv.utils.parseHexColorSafely
import kotlinx.parcelize.Parcelize

@Parcelize
data class FlexiBorder(
    val id: String?,
    val color: String?,
    val opacity: String?,
    val radius: String?
) : Parcelable, IFlexiDesign<FlexiBorder> {
    companion object {
        private const val COLOR_DEFAULT = "#000000"
        private const val OPACITY_DEFAULT = "0"
        private const val RADIUS_DEFAULT = "0%"

        val DEFAULT: FlexiBorder
            get() = FlexiBorder(
                id = null,
                color = COLOR_DEFAULT,
                opacity = OPACITY_DEFAULT,
                radius = RADIUS_DEFAULT
            )
    }

    /**
     * An opacity of "0", or one that does not parse, means no border even when the color is valid.
     */
    val hasBorder: Boolean get() = color.parseHexColorSafely() != null && opacityAsFloat > 0

    val opacityAsFloat: Float get() = opacity?.toFloatOrNull() ?: 0f

    /**
     * Radius is a percent of half the shorter side: "50%" with minSideLength 200 gives 50 * 100 /
     * 100 = 50f; a null or unparseable radius gives 0f.
     */
    fun getBorderRadius(minSideLength: Int): Float { return (((radius?.replace("%", "")?.toFloatOrNull()) ?: return 0f) * (minSideLength.toFloat() / 2f)) / 100f }

    override fun initializeModel(vars: Map<String, Any?>): FlexiBorder {
        return copy(
            color = color,
            opacity = opacity,
            radius = radius
        )
    }

    /**
     * Fields are checked one by one, so a bad color does not reset a valid opacity or radius.
     */
    override fun invalidateModel(defaultModel: FlexiBorder?): FlexiBorder {
        val newColor = when{
            this.color?.let(::validateColorValue) == true -> this.color
            else -> COLOR_DEFAULT
        }

        val newOpacity = when{
            this.opacity?.let(::validateOpacityValue) == true -> this.opacity
            else -> OPACITY_DEFAULT
        }

        val newRadius = when{
            this.radius?.let(::validateRadiusValue) == true -> this.radius
            else -> RADIUS_DEFAULT
        }

        return this.copy(
            color = newColor,
            opacity = newOpacity,
            radius = newRadius
        )
    }

    private fun validateColorValue(colorValue: String): Boolean {
        return colorValue.parseHexColorSafely() != null
    }

    private fun validateOpacityValue(opacityValue: String): Boolean {
        val value = opacityValue.toFloatOrNull()
        return value != null && value in 0f..1f
    }

    /**
     * Both "25%" and "25" pass, since every "%" is removed first; values outside 0 to 100 fail.
     */
    private fun validateRadiusValue(radiusValue: String): Boolean {
        val value = radiusValue.replace("%", "").toFloatOrNull()
        return value != null && value in 0f..100f
    }

    override fun invalidateActualSizes(screenWidth: Double) {}

    override fun invalidateActualSizes(
        containerWidth: Double,
        containerHeight: Double,
        screenWidth: Double,
        screenHeight: Double
    ) {}
}
