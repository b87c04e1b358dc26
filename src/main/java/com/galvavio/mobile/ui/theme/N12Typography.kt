/*
 * Defines a fixed set of Compose TextStyle constants in two font families, grouped in nested
 * singleton objects by family and role so callers reach each one by a qualified path. The two
 * FontFamily values at the top bind each weight to a bundled font resource, and every style uses a
 * fontWeight that its own family lists, so Compose's font matching resolves to an actual file.
 * Each object's vals are built once, when that object is first accessed, and a TextStyle cannot be
 * changed afterwards, so callers vary a style with copy(). Fields left unset here, such as color,
 * stay unspecified and are supplied by the calling composable. There is no mutable state and no
 * required call order.
 */
package com.galvavio.mobile.ui.theme

import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.Font
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp
import com.galvavio.mobile.ui.R

/** Open Sans Hebrew in the weights the styles below use. */
val openSansHebrewFontFamily = FontFamily(
    Font(R.font.open_sans_hebrew_regular, FontWeight.Normal),
    Font(R.font.open_sans_hebrew_bold, FontWeight.Bold),
)

/** Yonit in the weights the styles below use. */
val yonitFontFamily = FontFamily(
    Font(R.font.yonit_regular, FontWeight.Normal),
    Font(R.font.yonit_medium, FontWeight.Medium),
    Font(R.font.yonit_bold, FontWeight.Bold),
)

/** Static N12 typography system. Access styles via `N12Typography.Yonit.Titles.S_MD` etc. */
object N12Typography {
    // ── Open Sans Hebrew styles ────────────────────────────────
    object OpenSans {
        /**
         * Open Sans captions come in two sizes, 12sp and 14sp, with line heights of 16sp and 18sp,
         * which is 4sp of leading at each size.
         */
        object Caption {
            /**
             * This is the only Open Sans style with nonzero letter spacing (0.2sp). Its bold twin
             * XS_BD uses 0sp, so switching weight also tightens tracking.
             */
            val XS_RG = TextStyle(
                fontFamily = openSansHebrewFontFamily,
                fontSize = 12.sp,
                fontWeight = FontWeight.Normal,
                letterSpacing = 0.2.sp,
                lineHeight = 16.sp,
            )
            val XS_BD = TextStyle(
                fontFamily = openSansHebrewFontFamily,
                fontSize = 12.sp,
                fontWeight = FontWeight.Bold,
                letterSpacing = 0.sp,
                lineHeight = 16.sp,
            )
            val S_RG = TextStyle(
                fontFamily = openSansHebrewFontFamily,
                fontSize = 14.sp,
                fontWeight = FontWeight.Normal,
                letterSpacing = 0.sp,
                lineHeight = 18.sp,
            )
            /**
             * Same size and line height as S_RG. Only the weight differs, and Compose maps it to
             * the bold resource file.
             */
            val S_BD = TextStyle(
                fontFamily = openSansHebrewFontFamily,
                fontSize = 14.sp,
                fontWeight = FontWeight.Bold,
                letterSpacing = 0.sp,
                lineHeight = 18.sp,
            )
        }

        /**
         * Open Sans body styles step from 16sp to 18sp, and letter spacing is 0sp throughout this
         * group.
         */
        object Body {
            val S_RG = TextStyle(
                fontFamily = openSansHebrewFontFamily,
                fontSize = 16.sp,
                fontWeight = FontWeight.Normal,
                letterSpacing = 0.sp,
                lineHeight = 22.sp,
            )
            val S_BD = TextStyle(
                fontFamily = openSansHebrewFontFamily,
                fontSize = 16.sp,
                fontWeight = FontWeight.Bold,
                letterSpacing = 0.sp,
                lineHeight = 22.sp,
            )
            /**
             * Differs from LG_RG_Title only in line height, 30sp here against 24sp there. That is
             * about 1.67 times the 18sp font size versus 1.33, so multi-line text runs looser.
             */
            val LG_RG_Text = TextStyle(
                fontFamily = openSansHebrewFontFamily,
                fontSize = 18.sp,
                fontWeight = FontWeight.Normal,
                letterSpacing = 0.sp,
                lineHeight = 30.sp,
            )
            val LG_RG_Title = TextStyle(
                fontFamily = openSansHebrewFontFamily,
                fontSize = 18.sp,
                fontWeight = FontWeight.Normal,
                letterSpacing = 0.sp,
                lineHeight = 24.sp,
            )
            /**
             * Shares the 30sp line height of LG_RG_Text, so swapping between the two weights
             * leaves line spacing unchanged.
             */
            val LG_BD = TextStyle(
                fontFamily = openSansHebrewFontFamily,
                fontSize = 18.sp,
                fontWeight = FontWeight.Bold,
                letterSpacing = 0.sp,
                lineHeight = 30.sp,
            )
        }
    }

    // ── Yonit styles ──────────────────────────────────────
    object Yonit {
        /**
         * Headlines are the largest styles here, using Yonit from 32sp to 50sp.
         */
        object Headlines {
            val S_MD = TextStyle(
                fontFamily = yonitFontFamily,
                fontSize = 32.sp,
                fontWeight = FontWeight.Medium,
                letterSpacing = 0.2.sp,
                lineHeight = 36.sp,
            )
            val S_BD = TextStyle(
                fontFamily = yonitFontFamily,
                fontSize = 32.sp,
                fontWeight = FontWeight.Bold,
                letterSpacing = 0.2.sp,
                lineHeight = 32.sp,
            )
            /**
             * Line height 42sp is 2sp below the 44sp font size, so consecutive lines sit closer
             * together than the glyph size.
             */
            val LG = TextStyle(
                fontFamily = yonitFontFamily,
                fontSize = 44.sp,
                fontWeight = FontWeight.Bold,
                letterSpacing = 0.2.sp,
                lineHeight = 42.sp,
            )
            /**
             * Uses 0.1sp tracking with a 52sp line height, which is tighter tracking than the
             * 0.2sp of the smaller headlines.
             */
            val XL = TextStyle(
                fontFamily = yonitFontFamily,
                fontSize = 50.sp,
                fontWeight = FontWeight.Medium,
                letterSpacing = 0.1.sp,
                lineHeight = 52.sp,
            )
        }

        /**
         * Titles cover 20sp to 28sp, and within one size each weight can have its own line height.
         * For example, at 24sp Medium uses 26sp, Bold 28sp and Normal 32sp.
         */
        object Titles {
            val XS_MD = TextStyle(
                fontFamily = yonitFontFamily,
                fontSize = 20.sp,
                fontWeight = FontWeight.Medium,
                letterSpacing = 0.1.sp,
                lineHeight = 22.sp,
            )
            val XS_RG = TextStyle(
                fontFamily = yonitFontFamily,
                fontSize = 20.sp,
                fontWeight = FontWeight.Normal,
                letterSpacing = 0.2.sp,
                lineHeight = 24.sp,
            )
            val S_MD = TextStyle(
                fontFamily = yonitFontFamily,
                fontSize = 22.sp,
                fontWeight = FontWeight.Medium,
                letterSpacing = 1.1.sp,
                lineHeight = 22.sp,
            )
            val S_BD = TextStyle(
                fontFamily = yonitFontFamily,
                fontSize = 22.sp,
                fontWeight = FontWeight.Bold,
                letterSpacing = 0.2.sp,
                lineHeight = 28.sp,
            )
            val S_RG = TextStyle(
                fontFamily = yonitFontFamily,
                fontSize = 22.sp,
                fontWeight = FontWeight.Normal,
                letterSpacing = 0.2.sp,
                lineHeight = 28.sp,
            )
            val LG_MD = TextStyle(
                fontFamily = yonitFontFamily,
                fontSize = 24.sp,
                fontWeight = FontWeight.Medium,
                letterSpacing = 0.2.sp,
                lineHeight = 26.sp,
            )
            val LG_BD = TextStyle(
                fontFamily = yonitFontFamily,
                fontSize = 24.sp,
                fontWeight = FontWeight.Bold,
                letterSpacing = 0.2.sp,
                lineHeight = 28.sp,
            )
            val LG_RG = TextStyle(
                fontFamily = yonitFontFamily,
                fontSize = 24.sp,
                fontWeight = FontWeight.Normal,
                letterSpacing = 0.2.sp,
                lineHeight = 32.sp,
            )
            /**
             * Both 28sp styles use a 32sp line height and 0.1sp tracking, differing only in
             * weight.
             */
            val XL_MD = TextStyle(
                fontFamily = yonitFontFamily,
                fontSize = 28.sp,
                fontWeight = FontWeight.Medium,
                letterSpacing = 0.1.sp,
                lineHeight = 32.sp,
            )
            val XL_BD = TextStyle(
                fontFamily = yonitFontFamily,
                fontSize = 28.sp,
                fontWeight = FontWeight.Bold,
                letterSpacing = 0.1.sp,
                lineHeight = 32.sp,
            )
        }

        /**
         * Uses the same 16sp and 18sp sizes as OpenSans.Body but different line heights. For
         * example, at 16sp Normal this group uses 18sp against 22sp there.
         */
        object Body {
            /**
             * The 18sp line height on 16sp text leaves 2sp of leading, while S_MD and S_BD at the
             * same size use 22sp.
             */
            val S_RG = TextStyle(
                fontFamily = yonitFontFamily,
                fontSize = 16.sp,
                fontWeight = FontWeight.Normal,
                letterSpacing = 0.1.sp,
                lineHeight = 18.sp,
            )
            val S_MD = TextStyle(
                fontFamily = yonitFontFamily,
                fontSize = 16.sp,
                fontWeight = FontWeight.Medium,
                letterSpacing = 0.1.sp,
                lineHeight = 22.sp,
            )
            val S_BD = TextStyle(
                fontFamily = yonitFontFamily,
                fontSize = 16.sp,
                fontWeight = FontWeight.Bold,
                letterSpacing = 0.1.sp,
                lineHeight = 22.sp,
            )
            /**
             * LG_RG and LG_MD share a 20sp line height on 18sp text, and LG_BD widens it to 24sp.
             */
            val LG_RG = TextStyle(
                fontFamily = yonitFontFamily,
                fontSize = 18.sp,
                fontWeight = FontWeight.Normal,
                letterSpacing = 0.2.sp,
                lineHeight = 20.sp,
            )
            val LG_MD = TextStyle(
                fontFamily = yonitFontFamily,
                fontSize = 18.sp,
                fontWeight = FontWeight.Medium,
                letterSpacing = 0.2.sp,
                lineHeight = 20.sp,
            )
            val LG_BD = TextStyle(
                fontFamily = yonitFontFamily,
                fontSize = 18.sp,
                fontWeight = FontWeight.Bold,
                letterSpacing = 0.2.sp,
                lineHeight = 24.sp,
            )
        }

        /**
         * Yonit captions use wider tracking than the Yonit body and headline styles: 0.6sp at 12sp
         * and 0.8sp at 14sp.
         */
        object Caption {
            val XS_MD = TextStyle(
                fontFamily = yonitFontFamily,
                fontSize = 12.sp,
                fontWeight = FontWeight.Medium,
                letterSpacing = 0.6.sp,
                lineHeight = 14.sp,
            )
            val XS_BD = TextStyle(
                fontFamily = yonitFontFamily,
                fontSize = 12.sp,
                fontWeight = FontWeight.Bold,
                letterSpacing = 0.6.sp,
                lineHeight = 14.sp,
            )
            /**
             * Matches the 14sp size and 18sp line height of OpenSans.Caption.S_RG, but with 0.8sp
             * tracking instead of 0sp.
             */
            val S_MD = TextStyle(
                fontFamily = yonitFontFamily,
                fontSize = 14.sp,
                fontWeight = FontWeight.Medium,
                letterSpacing = 0.8.sp,
                lineHeight = 18.sp,
            )
            /**
             * Any style added after this one should use a fontWeight listed in yonitFontFamily;
             * otherwise Compose falls back to the closest listed weight instead of loading a
             * matching file.
             */
            val S_BD = TextStyle(
                fontFamily = yonitFontFamily,
                fontSize = 14.sp,
                fontWeight = FontWeight.Bold,
                letterSpacing = 0.8.sp,
                lineHeight = 18.sp,
            )
        }
    }
}
