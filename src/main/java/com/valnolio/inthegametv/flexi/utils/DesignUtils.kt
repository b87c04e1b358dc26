/*
 * Styles views from design-model values. One extension sets a TextView's color, gravity, pixel
 * text size, line spacing and a remotely loaded font. The other builds a rectangular
 * GradientDrawable with an optional fill, opacity, corner radius and border. Both change the
 * receiver view directly and share only the stroke width constant.
 */
package com.valnolio.inthegametv.flexi.utils

import android.content.res.ColorStateList
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.widget.TextView
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.lifecycleScope
import com.valnolio.inthegametv.flexi.domain.model.AlignHorizontal
import com.valnolio.inthegametv.flexi.domain.model.AlignVertical
import com.valnolio.inthegametv.flexi.domain.model.FlexiBackground
import com.valnolio.inthegametv.flexi.domain.model.FlexiFont
import com.valnolio.inthegametv.utils.RemoteFontManager
import com.valnolio.inthegametv.utils.adjustAlpha
import com.valnolio.inthegametv.utils.dpToPixel
import com.valnolio.inthegametv.utils.parseHexColorSafely
import kotlinx.coroutines.launch

internal object DesignUtils {
    /**
     * Border width in dp; it is converted to pixels with the view's context when the stroke is
     * drawn.
     */
    const val DEFAULT_STROKE_WIDTH = 2

    internal fun TextView.setupFontProperties(
        font: FlexiFont,
        lifecycleOwner: LifecycleOwner
    ) {
        // Only apply the text color if it parses
        font.color.parseHexColorSafely()?.let { colorInt ->
            setTextColor(ColorStateList.valueOf(colorInt))
            setHintTextColor(colorInt)
        }

        // Vertical and horizontal alignment are ORed into one gravity value, so BOTTOM with RIGHT
        // gives Gravity.BOTTOM or Gravity.RIGHT. Each when expression must cover every enum entry
        // to compile without an else.
        gravity = when (font.alignVerticalAsEnum) {
            AlignVertical.TOP -> Gravity.TOP
            AlignVertical.CENTER -> Gravity.CENTER_VERTICAL
            AlignVertical.BOTTOM -> Gravity.BOTTOM
        } or when (font.alignHorizontalAsEnum) {
            AlignHorizontal.LEFT -> Gravity.LEFT
            AlignHorizontal.CENTER -> Gravity.CENTER_HORIZONTAL
            AlignHorizontal.RIGHT -> Gravity.RIGHT
        }
        setTextSize(TypedValue.COMPLEX_UNIT_PX, font.sizePixels.toFloat())

        // Line spacing is changed only for a positive line height; otherwise the TextView keeps
        // its current spacing.
        if (font.linePixels > 0) {
            setLineSpacing(0f, (font.linePixels / font.sizePixels).toFloat())
        }

        // The font loads in the owner's lifecycleScope, so it is applied after this function
        // returns and is cancelled if the owner is destroyed first.
        lifecycleOwner.lifecycleScope
            .launch { with(RemoteFontManager) { this@setupFontProperties.applyFont(font) } }
    }


    internal fun View.setBackground(
        flexiBackground: FlexiBackground,
        borderColor: Int? = null,
        borderColorOpacity: Float? = null,
        radius: Float = 0f
    ) {
        val color = flexiBackground.color
        val drawable =
            GradientDrawable().apply {
                shape = GradientDrawable.RECTANGLE
                cornerRadius = radius // applies corner radius

                // Only apply fill color if it's provided and not empty
                if (!color.isNullOrEmpty()) {
                    // A color that is present but cannot be parsed falls back to transparent, and
                    // a missing opacity means fully opaque.
                    val colorInt = color.parseHexColorSafely() ?: Color.TRANSPARENT
                    val backgroundOpacity = flexiBackground.opacity?.toFloat() ?: 1f
                    setColor(adjustAlpha(colorInt, backgroundOpacity))
                }

                // Apply border if radius > 0 or border is specified
                if (radius > 0 || ((borderColorOpacity ?: 1f) > 0f && borderColor != null && borderColor != 0)) {
                    setStroke(
                        DEFAULT_STROKE_WIDTH.dpToPixel(context),
                        adjustAlpha(borderColor ?: 0, borderColorOpacity ?: 1f)
                    )
                }
            }
        background = drawable
    }
}
