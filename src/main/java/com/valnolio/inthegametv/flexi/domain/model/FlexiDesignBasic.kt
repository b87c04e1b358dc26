/*
 * Holds the basic look of a flexi element (font, background, border and object fit) and carries it
 * between Android components as a Parcelable. The initializeModel overloads pass a vars map down
 * to font, background and border. The invalidateModel overloads fill missing parts with defaults,
 * and the typed overloads choose the background default from the element type and design mode.
 * Screen and container size updates reach only the font. writeToParcel and the CREATOR must keep
 * the same field order and null flags.
 */
package com.valnolio.inthegametv.flexi.domain.model

import android.os.Parcel
import android.os.Parcelable
import kotlinx.parcelize.parcelableCreator

data class FlexiDesignBasic(
    val id: String?,
    val font: FlexiFont?,
    val background: FlexiBackground?,
    val border: FlexiBorder?,
    val objectFit: String?,
    val type: String? = null
) : Parcelable, IFlexiDesign<FlexiDesignBasic> {

    /**
     * The type field is not carried over, so the result only has id, font, background, border and
     * objectFit.
     */
    fun toBaseFlexiDesign(): BaseFlexiDesign = BaseFlexiDesign(
        id = id,
        font = font,
        background = background,
        border = border,
        objectFit = objectFit
    )

    /**
     * Only the font holds sizes that depend on the screen, so background and border are left as
     * they are.
     */
    override fun invalidateActualSizes(screenWidth: Double) {
        this.font?.invalidateActualSizes(screenWidth)
    }

    override fun invalidateActualSizes(
        containerWidth: Double,
        containerHeight: Double,
        screenWidth: Double,
        screenHeight: Double
    ) {
        this.font?.invalidateActualSizes(
            containerWidth,
            containerHeight,
            screenWidth,
            screenHeight
        )
    }

    /**
     * Interface version: null parts stay null and objectFit is kept unchanged, unlike the typed
     * overload below, which fills in defaults.
     */
    override fun initializeModel(vars: Map<String, Any?>): FlexiDesignBasic = copy(
        font = this.font?.initializeModel(vars),
        background = this.background?.initializeModel(vars),
        border = this.border?.initializeModel(vars)
    )

    /**
     * defaultModel is not read. Each null part becomes its DEFAULT, and a null objectFit becomes
     * the string "true". The background is invalidated without a fallback, unlike in the typed
     * overload.
     */
    override fun invalidateModel(defaultModel: FlexiDesignBasic?): FlexiDesignBasic {
        val updateFont = this.font?.invalidateModel() ?: FlexiFont.DEFAULT
        val updateBackground = this.background?.invalidateModel() ?: FlexiBackground.DEFAULT
        val updateBorder = this.border?.invalidateModel() ?: FlexiBorder.DEFAULT
        return copy(
            font = updateFont,
            background = updateBackground,
            border = updateBorder,
            objectFit = this.objectFit ?: "true"
        )
    }

    fun initializeModel(
        type: FlexiElementType,
        designMode: BaseFlexiDesign.DesignMode,
        vars: Map<String, Any?>
    ): FlexiDesignBasic {
        // The element type is checked first. For example, VIDEO gets no default, so a null
        // background stays null. LABEL, QRCODE and IMAGE always get DEFAULT, and only other types
        // use the design mode, so a FOCUSED element of another type gets DEFAULT_FOCUSED.
        val defaultBackground = when (type) {
            FlexiElementType.VIDEO -> null
            FlexiElementType.LABEL, FlexiElementType.QRCODE, FlexiElementType.IMAGE -> FlexiBackground.DEFAULT
            else -> {
                when (designMode) {
                    BaseFlexiDesign.DesignMode.BASIC -> FlexiBackground.DEFAULT
                    BaseFlexiDesign.DesignMode.FOCUSED -> FlexiBackground.DEFAULT_FOCUSED
                    BaseFlexiDesign.DesignMode.UNFOCUSED -> FlexiBackground.DEFAULT_UNFOCUSED
                    BaseFlexiDesign.DesignMode.SELECTED -> FlexiBackground.DEFAULT_SELECTED
                }
            }
        }

        // initialize font
        val initFont = this.font?.initializeModel(vars) ?: FlexiFont.DEFAULT

        // initialize background
        val initBackground = this.background?.initializeModel(vars) ?: defaultBackground

        // initializer border
        val initBorder = this.border?.initializeModel(vars) ?: FlexiBorder.DEFAULT

        return copy(
            font = initFont,
            background = initBackground,
            border = initBorder,
            objectFit = this.objectFit ?: "true"
        )
    }

    /**
     * The typed counterpart of invalidateModel: it fills each null part with a default and passes
     * the chosen background default into the background's own invalidation.
     */
    fun invalidateModel(
        type: FlexiElementType,
        designMode: BaseFlexiDesign.DesignMode
    ): FlexiDesignBasic {
        // The mode is checked first, so the type matters only in BASIC. A VIDEO in FOCUSED mode
        // gets DEFAULT_FOCUSED here, while initializeModel gives it null. Any mode past UNFOCUSED
        // falls to DEFAULT_SELECTED.
        val defaultBackground = when (designMode) {
            BaseFlexiDesign.DesignMode.BASIC -> {
                when (type) {
                    FlexiElementType.VIDEO -> null
                    FlexiElementType.LABEL, FlexiElementType.QRCODE, FlexiElementType.IMAGE -> FlexiBackground.DEFAULT
                    else -> FlexiBackground.DEFAULT
                }
            }
            BaseFlexiDesign.DesignMode.FOCUSED -> FlexiBackground.DEFAULT_FOCUSED
            BaseFlexiDesign.DesignMode.UNFOCUSED -> FlexiBackground.DEFAULT_UNFOCUSED
            else -> FlexiBackground.DEFAULT_SELECTED
        }

        // invalidate font
        val updateFont = this.font?.invalidateModel() ?: FlexiFont.DEFAULT

        // invalidate background
        val updateBackground = this.background?.invalidateModel(defaultBackground) ?: defaultBackground

        // invalidate border
        val updateBorder = this.border?.invalidateModel() ?: FlexiBorder.DEFAULT

        return copy(
            font = updateFont,
            background = updateBackground,
            border = updateBorder,
            objectFit = this.objectFit ?: "true"
        )
    }

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<FlexiDesignBasic> {

            // Reads in the order writeToParcel writes: id, then for each of font, background and
            // border an int flag (0 means null, anything else means the object's data follows),
            // then objectFit and type.
            override fun createFromParcel(parcel: Parcel): FlexiDesignBasic = with(parcel) {
                return FlexiDesignBasic(
                    id = this.readString(),
                    font = if (this.readInt() == 0) null else FlexiFont.CREATOR.createFromParcel(
                        this
                    ),
                    background = if (this.readInt() == 0) null else parcelableCreator<FlexiBackground>().createFromParcel(
                        this
                    ),
                    border = if (this.readInt() == 0) null else parcelableCreator<FlexiBorder>().createFromParcel(
                        this
                    ),
                    objectFit = this.readString(),
                    type = this.readString()
                )
            }

            // Returns an array of the given size with every slot null, as Parcelable.Creator
            // requires.
            override fun newArray(size: Int): Array<FlexiDesignBasic?> {
                return arrayOfNulls(size)
            }
        }

        /**
         * Each getter builds a new instance on every access, so callers never share one object.
         * type is left null.
         */
        val DEFAULT_FOCUSED: FlexiDesignBasic
            get() = FlexiDesignBasic(
                id = null,
                font = FlexiFont.DEFAULT,
                background = FlexiBackground.DEFAULT_FOCUSED,
                border = FlexiBorder.DEFAULT,
                objectFit = "true"
            )

        val DEFAULT_UNFOCUSED: FlexiDesignBasic
            get() = FlexiDesignBasic(
                id = null,
                font = FlexiFont.DEFAULT,
                background = FlexiBackground.DEFAULT_UNFOCUSED,
                border = FlexiBorder.DEFAULT,
                objectFit = "true"
            )

        val DEFAULT_SELECTED: FlexiDesignBasic
            get() = FlexiDesignBasic(
                id = null,
                font = FlexiFont.DEFAULT,
                background = FlexiBackground.DEFAULT_SELECTED,
                border = FlexiBorder.DEFAULT,
                objectFit = "true"
            )

    }

    /**
     * Returns 0, so no special contents are flagged for this parcel.
     */
    override fun describeContents(): Int {
        return 0
    }

    /**
     * Each nullable part is preceded by a 1 or 0 flag so that createFromParcel knows whether to
     * read it. Changing this order or the flags breaks reading.
     */
    override fun writeToParcel(out: Parcel, flags: Int) = with(out) {
        this.writeString(this@FlexiDesignBasic.id)

        if (this@FlexiDesignBasic.font == null) {
            this.writeInt(0)
        } else {
            this.writeInt(1)
            this@FlexiDesignBasic.font.writeToParcel(out, flags)
        }

        if (this@FlexiDesignBasic.background == null) {
            this.writeInt(0)
        } else {
            this.writeInt(1)
            this@FlexiDesignBasic.background.writeToParcel(out, flags)
        }

        if (this@FlexiDesignBasic.border == null) {
            this.writeInt(0)
        } else {
            this.writeInt(1)
            this@FlexiDesignBasic.border.writeToParcel(out, flags)
        }

        // objectFit and type go last, matching the last two reads in createFromParcel.
        this.writeString(this@FlexiDesignBasic.objectFit)
        this.writeString(this@FlexiDesignBasic.type)
    }

}
