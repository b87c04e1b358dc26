/*
 * Holds the styling of one flexi element: font, background, border, an objectFit flag, and
 * separate sub-designs for the focused, unfocused and selected states. The three-argument
 * initializeModel resolves each nested part against a variables map, and the two-argument
 * invalidateModel fills absent parts with defaults. In both, the default background depends on the
 * element type and the design mode. The invalidateActualSizes overloads pass container and screen
 * dimensions down to every font present, so text sizes can be computed. Instances cross process or
 * component boundaries through a hand-written Parcel format that the reading constructor and
 * writeToParcel must keep in the same order.
 */
package com.valnolio.inthegametv.flexi.domain.model

import android.os.Parcel
import android.os.Parcelable
import kotlinx.parcelize.parcelableCreator

/**
 * Every nested part is nullable, so callers read a raw design as possibly incomplete until
 * initializeModel or invalidateModel has supplied defaults.
 */
data class BaseFlexiDesign(
        val id: String?,
        val font: FlexiFont? = null,
        val background: FlexiBackground? = null,
        val border: FlexiBorder? = null,
        val objectFit: String? = null,
        val focused: FlexiDesignBasic? = null,
        val unfocused: FlexiDesignBasic? = null,
        val selected: FlexiDesignBasic? = null
) : Parcelable, IFlexiDesign<BaseFlexiDesign> {

    /**
     * Only the exact string "false" gives FIT; null, "true" or any other text gives FILL.
     */
    val flexiVideoMode: FlexiVideoMode
        get() {
            return if (objectFit == "false") {
                FlexiVideoMode.FIT
            } else {
                FlexiVideoMode.FILL
            }
        }

    companion object {
        /**
         * A getter, so each access builds a new instance; nothing else is set, only the three
         * state sub-designs.
         */
        val DEFAULT_FOCUSABLE: BaseFlexiDesign
            get() = BaseFlexiDesign(
                    id = null,
                    font = null,
                    background = null,
                    border = null,
                    objectFit = null,
                    focused = FlexiDesignBasic.DEFAULT_FOCUSED,
                    unfocused = FlexiDesignBasic.DEFAULT_UNFOCUSED,
                    selected = FlexiDesignBasic.DEFAULT_SELECTED
            )

        /**
         * Unlike DEFAULT_FOCUSABLE, this sets base font, background, border and objectFit, but
         * leaves selected null.
         */
        val DEFAULT: BaseFlexiDesign
            get() = BaseFlexiDesign(
                    id = null,
                    font = FlexiFont.DEFAULT,
                    background = FlexiBackground.DEFAULT,
                    border = FlexiBorder.DEFAULT,
                    objectFit = "true",
                    focused = FlexiDesignBasic.DEFAULT_FOCUSED,
                    unfocused = FlexiDesignBasic.DEFAULT_UNFOCUSED,
                    selected = null
            )

        @JvmField
        val CREATOR = object : Parcelable.Creator<BaseFlexiDesign> {
            override fun createFromParcel(parcel: Parcel) = BaseFlexiDesign(parcel)

            override fun newArray(size: Int): Array<BaseFlexiDesign?> = arrayOfNulls(size)
        }
    }
    /**
     * Only fonts are resized, the base font and each state's font; background and border are left
     * as they are.
     */
    override fun invalidateActualSizes(screenWidth: Double) {
        font?.invalidateActualSizes(screenWidth)
        focused?.font?.invalidateActualSizes(screenWidth)
        unfocused?.font?.invalidateActualSizes(screenWidth)
        selected?.font?.invalidateActualSizes(screenWidth)
    }

    override fun invalidateActualSizes(containerWidth: Double, containerHeight: Double, screenWidth: Double, screenHeight: Double) {
        font?.invalidateActualSizes(containerWidth, containerHeight, screenWidth, screenHeight)
        focused?.font?.invalidateActualSizes(containerWidth, containerHeight, screenWidth, screenHeight)
        unfocused?.font?.invalidateActualSizes(containerWidth, containerHeight, screenWidth, screenHeight)
        selected?.font?.invalidateActualSizes(containerWidth, containerHeight, screenWidth, screenHeight)
    }

    override fun initializeModel(vars: Map<String, Any?>): BaseFlexiDesign {
        TODO("Not yet implemented")
    }

    /**
     * The type and designMode arguments choose the fallback background and are passed on to the
     * focused and unfocused sub-designs.
     */
    fun initializeModel(type: FlexiElementType, designMode: DesignMode, vars: Map<String, Any?>): BaseFlexiDesign {
        // VIDEO has no default background, and LABEL, QRCODE and IMAGE always use the plain
        // default; any other type takes a default based on the mode, for example a FOCUSED design
        // gets DEFAULT_FOCUSED.
        val defaultBackground = when (type) {
            FlexiElementType.VIDEO -> null
            FlexiElementType.LABEL,
            FlexiElementType.QRCODE,
            FlexiElementType.IMAGE -> FlexiBackground.DEFAULT
            else -> {
                when (designMode) {
                    DesignMode.BASIC -> FlexiBackground.DEFAULT
                    DesignMode.FOCUSED -> FlexiBackground.DEFAULT_FOCUSED
                    DesignMode.UNFOCUSED -> FlexiBackground.DEFAULT_UNFOCUSED
                    DesignMode.SELECTED -> FlexiBackground.DEFAULT_SELECTED
                }
            }
        }

        val fontValue = font?.initializeModel(vars)
        // The default is used when there is no background, and also when its initializeModel
        // returns null.
        val backgroundValue = background?.initializeModel(vars) ?: defaultBackground
        val borderValue = border?.initializeModel(vars)
        // id and selected are carried over unchanged
        return copy(
            font = fontValue ?: FlexiFont.DEFAULT,
            background = backgroundValue,
            border = borderValue ?: FlexiBorder.DEFAULT,
            objectFit = objectFit ?: "true",
            focused = focused?.initializeModel(type, designMode, vars) ?: FlexiDesignBasic.DEFAULT_FOCUSED,
            unfocused = unfocused?.initializeModel(type, designMode, vars) ?: FlexiDesignBasic.DEFAULT_UNFOCUSED
        )
    }

    override fun invalidateModel(defaultModel: BaseFlexiDesign?): BaseFlexiDesign {
        TODO("Not yet implemented")
    }

    /**
     * Unlike initializeModel, the focused sub-design is always invalidated in FOCUSED mode and the
     * unfocused one in UNFOCUSED mode, whatever designMode is passed.
     */
    fun invalidateModel(type: FlexiElementType, designMode: DesignMode): BaseFlexiDesign {
        val defaultBackground = when (type) {
            FlexiElementType.VIDEO -> null
            FlexiElementType.LABEL,
            FlexiElementType.QRCODE,
            FlexiElementType.IMAGE -> FlexiBackground.DEFAULT
            else -> {
                when (designMode) {
                    DesignMode.BASIC -> FlexiBackground.DEFAULT
                    DesignMode.FOCUSED -> FlexiBackground.DEFAULT_FOCUSED
                    DesignMode.UNFOCUSED -> FlexiBackground.DEFAULT_UNFOCUSED
                    DesignMode.SELECTED -> FlexiBackground.DEFAULT_SELECTED
                }
            }
        }

        val fontValue = font?.invalidateModel()
        // The background receives the type-based default both as the fallback it resolves against
        // and as the value used when it is null.
        val backgroundValue = background?.invalidateModel(defaultBackground) ?: defaultBackground
        val borderValue = border?.invalidateModel()
        // id and selected are carried over unchanged
        return copy(
                font = fontValue ?: FlexiFont.DEFAULT,
                background = backgroundValue,
                border = borderValue ?: FlexiBorder.DEFAULT,
                objectFit = objectFit ?: "true",
                focused = focused?.invalidateModel(type, DesignMode.FOCUSED) ?: FlexiDesignBasic.DEFAULT_FOCUSED,
                unfocused = unfocused?.invalidateModel(type, DesignMode.UNFOCUSED) ?: FlexiDesignBasic.DEFAULT_UNFOCUSED
        )
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them. Each nullable nested object is
     * preceded by an int flag, and 0 means null with no payload following it.
     */
    constructor(parcel: Parcel) : this(
        id = parcel.readString(),
        font = if (parcel.readInt() == 0) null else FlexiFont.CREATOR.createFromParcel(parcel),
        background = if (parcel.readInt() == 0) null else parcelableCreator<FlexiBackground>().createFromParcel(parcel),
        border = if (parcel.readInt() == 0) null else parcelableCreator<FlexiBorder>().createFromParcel(parcel),
        objectFit = parcel.readString(),
        focused = if (parcel.readInt() == 0) null else FlexiDesignBasic.CREATOR.createFromParcel(parcel),
        unfocused = if (parcel.readInt() == 0) null else FlexiDesignBasic.CREATOR.createFromParcel(parcel),
        selected = if (parcel.readInt() == 0) null else FlexiDesignBasic.CREATOR.createFromParcel(parcel)
    )

    /**
     * Layout: id string, then a flag plus payload for font, background and border, then the
     * objectFit string, then a flag plus payload for focused, unfocused and selected.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(id)
        // Writing 1 before the payload tells the Parcel constructor that a nested object follows.
        // Skipping the flag would misalign every later read.
        if (font == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            font.writeToParcel(parcel, flags)
        }
        if (background == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            background.writeToParcel(parcel, flags)
        }
        if (border == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            border.writeToParcel(parcel, flags)
        }
        // objectFit is written as a plain string with no flag, because writeString and readString
        // carry null themselves.
        parcel.writeString(objectFit)
        if (focused == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            focused.writeToParcel(parcel, flags)
        }
        if (unfocused == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            unfocused.writeToParcel(parcel, flags)
        }
        if (selected == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            selected.writeToParcel(parcel, flags)
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Chooses which default background family an element falls back to, and which mode each state
     * sub-design is resolved with.
     */
    enum class DesignMode {
        BASIC,
        FOCUSED,
        SELECTED,
        UNFOCUSED
    }
}
