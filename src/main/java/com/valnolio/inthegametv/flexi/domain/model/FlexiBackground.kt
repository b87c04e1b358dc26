package com.valnolio.inthegametv.flexi.domain.model

import android.net.Uri
import android.os.Parcelable

import com.valnolio.inthegametv.flexi.FlexiFrameResolver
import com.valnolio.inthegametv.utils.parseHexColorSafely
import kotlinx.parcelize.Parcelize

/**
 * Background de um componente Flexi: pode ser uma imagem de fundo
 * e/ou uma cor sólida com opacidade.
 *
 * @property id identificação opcional;
 * @property color uma string em hexadecimal válida, ex.: `"#FF0000"`.
 * caso seja inválida será substituída pela cor do modelo padrão ou por `"#000000"`;
 * @property opacity é a opacidade do background, deve ser um valor entre
 * 0 e 1; caso seja inválida será substituída pela do modelo padrão ou por 0;
 * @property frames metadados dos frames do GIF;
 */
@Parcelize
data class FlexiBackground(
    val id: String?,
    val image: String?,
    val color: String?,
    val opacity: String?,
    override var frames: FlexiVideoMetadata?,
    override var lastModified: String? = null,
    override var manifest: FlexiFrameResolver.Manifest? = null,
) : IMCTarget(), Parcelable, IFlexiDesign<FlexiBackground> {

    override val mcValue: String? get() = image

    /**
     * Fills missing GIF frame metadata. Colour and opacity are left unchecked until
     * invalidateModel.
     */
    override fun initializeModel(vars: Map<String, Any?>): FlexiBackground {
        return this.copy(
            frames = this.frames ?: FlexiVideoMetadata.DEFAULT
        )
    }

    override fun invalidateModel(defaultModel: FlexiBackground?): FlexiBackground {
        val newColor = when {
            // An invalid colour takes the default model's colour as it is, without checking it. It
            // falls back to "#000000" only when there is no default model or its colour is null.
            this.color?.let(::validateColorValue) == true -> this.color
            defaultModel != null -> defaultModel.color ?: COLOR_DEFAULT
            else -> COLOR_DEFAULT
        }

        val newOpacity: String? = when {
            this.opacity?.let(::validateOpacityValue) == true -> this.opacity
            defaultModel != null -> defaultModel.opacity ?: OPACITY_DEFAULT
            else -> OPACITY_DEFAULT
        }

        // Built through the constructor, not copy, so lastModified and manifest go back to null.
        return FlexiBackground(
            id,
            image,
            newColor,
            newOpacity,
            this.frames ?: FlexiVideoMetadata.DEFAULT
        )
    }

    // Only GIF images with enabled frames are played as an animation
    fun useMC(_frames: FlexiVideoMetadata? = null): Boolean {
        // A null image parses as "" and has no last path segment, so this is false. The check
        // ignores case, so ".GIF" counts, and a query string does not affect it.
        return Uri.parse(this.image ?: "").lastPathSegment?.endsWith(".gif", true) == true
                && (_frames ?: this.frames)?.enabled == true
    }

    private fun validateColorValue(colorValue: String): Boolean {
        return colorValue.parseHexColorSafely() != null
    }

    private fun validateOpacityValue(opacityValue: String): Boolean {
        val value = opacityValue.toFloatOrNull()
        // Both ends are included, so "0" and "1" are kept; "1.5" or "50%" fall back.
        return value != null && value in 0f..1f
    }

    override fun invalidateActualSizes(screenWidth: Double) {}

    override fun invalidateActualSizes(
        containerWidth: Double,
        containerHeight: Double,
        screenWidth: Double,
        screenHeight: Double
    ) {}

    companion object {
        private const val COLOR_DEFAULT = "#000000"
        private const val OPACITY_DEFAULT = "0"

        /**
         * Each access builds a new instance, so changing the mutable frames on one does not affect
         * later reads.
         */
        val DEFAULT: FlexiBackground
            get() = FlexiBackground(null, "", COLOR_DEFAULT, OPACITY_DEFAULT, FlexiVideoMetadata.DEFAULT)

        val DEFAULT_FOCUSED: FlexiBackground
            get() = FlexiBackground(null, "", "#FFC709", "1", FlexiVideoMetadata.DEFAULT)

        val DEFAULT_SELECTED: FlexiBackground
            get() = FlexiBackground(null, "", "#FFC709", "1", FlexiVideoMetadata.DEFAULT)

        val DEFAULT_UNFOCUSED: FlexiBackground
            get() = FlexiBackground(null, "", "#3B3B3B", "1", FlexiVideoMetadata.DEFAULT)

        /**
         * Frames stay null until initializeModel or invalidateModel sets them to DEFAULT.
         */
        fun create(colorHex: String): FlexiBackground = FlexiBackground(null, null, colorHex, "1", null)
    }
}
