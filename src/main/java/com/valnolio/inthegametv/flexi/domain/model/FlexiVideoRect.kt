/*
 * Holds a video rectangle whose position and size are percentage strings and turns them into pixel
 * values measured against a container. updateRect resolves each string through the controller's
 * variable manager and returns a new copy. invalidateModel keeps the strings only when all four
 * are in-range percentages and otherwise returns DEFAULT. invalidateActualSizes then fills the
 * mutable pixel fields, processAspectRatio may shrink one side, and toVideoRect exports the
 * result. Only id and the four strings travel through a Parcel, so the pixel fields come back as
 * 0.0.
 */
package com.valnolio.inthegametv.flexi.domain.model

import android.os.Parcel
import android.os.Parcelable
import com.valnolio.inthegametv.flexi.FlexiController
import com.valnolio.inthegametv.flexi.FlexiMainComponent
import kotlin.math.roundToInt

data class FlexiVideoRect(
    val id: String?,
    val x: String?,
    val y: String?,
    val width: String?,
    val height: String?,
    var xMarginPixels: Double = 0.0,
    var yMarginPixels: Double = 0.0,
    var widthPixels: Double = 0.0,
    var heightPixels: Double = 0.0
) : IFlexi<FlexiVideoRect>, Parcelable {

    companion object {
        private const val X_DEFAULT = "0%"
        private const val Y_DEFAULT = "0%"
        private const val WIDTH_DEFAULT = "0%"
        private const val HEIGHT_DEFAULT = "0%"

        @JvmField
        val CREATOR = object : Parcelable.Creator<FlexiVideoRect> {
            override fun createFromParcel(parcel: Parcel) = FlexiVideoRect(
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString()
            )

            override fun newArray(size: Int) = arrayOfNulls<FlexiVideoRect>(size)
        }

        /**
         * Both presets are getters that build a fresh instance on each access, so mutating the
         * pixel fields of one result never affects another.
         */
        val DEFAULT: FlexiVideoRect get() = FlexiVideoRect(null, X_DEFAULT, Y_DEFAULT, WIDTH_DEFAULT, HEIGHT_DEFAULT)

        val DEFAULT_FULL_SCREEN: FlexiVideoRect get() = FlexiVideoRect(null, X_DEFAULT, Y_DEFAULT, "100%", "100%")
    }

    override fun initializeModel(vars: Map<String, Any?>) = copy()

    /**
     * Example: a width of "250%" falls outside the range, so the whole model is replaced by
     * DEFAULT.
     */
    override fun invalidateModel(defaultModel: FlexiVideoRect?) = if (
        validatePercentValue(x) &&
        validatePercentValue(y) &&
        validatePercentValue(width) &&
        validatePercentValue(height)
    ) {
        copy()
    } else {
        DEFAULT
    }

    override fun invalidateActualSizes(
        containerWidth: Double,
        containerHeight: Double,
        screenWidth: Double,
        screenHeight: Double
    ) {
        // invalidateModel's fallback leaves these strings non-null. Example: an x of "10%" in a
        // container 1920 wide gives 192.0.
        xMarginPixels = with(IFlexi) { x!!.asPercentage() } * containerWidth / 100.0
        yMarginPixels = with(IFlexi) { y!!.asPercentage() } * containerHeight / 100.0
        widthPixels = with(IFlexi) { width!!.asPercentage() } * containerWidth / 100.0
        heightPixels = with(IFlexi) { height!!.asPercentage() } * containerHeight / 100.0
    }

    /**
     * When the controller or its variable manager is null, every field becomes "". That string
     * lacks "%", so a later invalidateModel returns DEFAULT.
     */
    suspend fun updateRect(
        index: Int?,
        flexiController: FlexiController?,
        flexiPresentation: FlexiMainComponent.FlexiPresentation?,
    ) = copy(
        x = flexiController?.variableManager?.execute(x ?: "", index, flexiPresentation) ?: "",
        y = flexiController?.variableManager?.execute(y ?: "", index, flexiPresentation) ?: "",
        width = flexiController?.variableManager?.execute(width ?: "", index, flexiPresentation) ?: "",
        height = flexiController?.variableManager?.execute(height ?: "", index, flexiPresentation) ?: "",
    )

    /**
     * This is true before invalidateActualSizes runs, or when every percentage resolved to zero.
     */
    fun isEmpty(): Boolean {
        return xMarginPixels == 0.0 && yMarginPixels == 0.0 && widthPixels == 0.0 && heightPixels == 0.0
    }

    val minSideLength get() = minOf(widthPixels, heightPixels).roundToInt()

    fun processAspectRatio(desiredAspectRatio: Float) {
        widthPixels.let { width ->
            heightPixels.let { height ->
                val ratio = desiredAspectRatio / (width.toFloat() / height)
                // With 1000x1000 and a desired ratio of 16/9, the ratio is about 1.78, so the
                // height becomes 562.5. With 2000x900, the ratio is 0.8, so the width becomes
                // 1600.
                if (ratio - 1 > 0.0) {
                    // reduce height
                    heightPixels = width / desiredAspectRatio
                } else {
                    // reduce width
                    widthPixels = height * desiredAspectRatio
                }
            }
        }
    }

    fun toVideoRect() = VideoRect(
        xMarginPixels,
        yMarginPixels,
        widthPixels,
        heightPixels
    )

    /**
     * The value must contain "%". After every "%" is stripped, the number must lie within
     * -100..200 inclusive.
     */
    private fun validatePercentValue(percentValue: String?): Boolean {
        return percentValue?.let {
            if (percentValue.contains("%"))
                (percentValue.replace("%", "").toFloatOrNull() ?: -1.0f).let { it in -100.0f..200.0f }
            else
                false
        } ?: false
    }

    override fun toString(): String {
        return "FlexiVideoRect(x=$x, y=$y, width=$width, height=$height, xMarginPixels=$xMarginPixels, " +
            "yMarginPixels=$yMarginPixels, widthPixels=$widthPixels, heightPixels=$heightPixels)"
    }

    /**
     * The write order must match the read order in CREATOR. The pixel fields are not written.
     */
    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeString(id)
        out.writeString(x)
        out.writeString(y)
        out.writeString(width)
        out.writeString(height)
    }

    override fun describeContents(): Int {
        return 0
    }
}
