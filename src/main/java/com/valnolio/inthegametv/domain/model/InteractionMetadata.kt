/*
 * Records where an interaction came from: an optional campaign id, a parent label and a parent id,
 * all nullable strings. The inherit methods copy an existing instance with new parent fields,
 * while the companion factories build fresh instances. Parcel serialization writes and reads the
 * three strings in one fixed order, so the constructor and writeToParcel must change together.
 */
package com.valnolio.inthegametv.domain.model

import android.os.Parcel
import android.os.Parcelable

data class InteractionMetadata(
    val campaignId: String? = null,
    val parent: String? = null,
    val parentId: String? = null
) : Parcelable {

    /**
     * Keeps campaignId and replaces both parent fields: parent becomes the type's name in lower
     * case and parentId becomes id.
     */
    fun inherit(id: String, activityType: ActivityType): InteractionMetadata {
        return this.copy(parent = activityType.name.lowercase(), parentId = id)
    }

    /**
     * Only parent changes, so campaignId and any existing parentId carry over, unlike
     * fromAnalyticsModule, which leaves both null.
     */
    fun inherit(analyticsModule: AnalyticsModule): InteractionMetadata {
        return this.copy(parent = analyticsModule.name.lowercase())
    }

    /**
     * Reads must follow the writeToParcel order exactly: campaignId, then parent, then parentId.
     */
    constructor(parcel: Parcel) : this(
        parcel.readString(),
        parcel.readString(),
        parcel.readString()
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(campaignId)
        parcel.writeString(parent)
        parcel.writeString(parentId)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<InteractionMetadata> = object : Parcelable.Creator<InteractionMetadata> {
            override fun createFromParcel(parcel: Parcel): InteractionMetadata {
                return InteractionMetadata(parcel)
            }

            override fun newArray(size: Int): Array<InteractionMetadata?> {
                return arrayOfNulls(size)
            }
        }

        internal fun fromAnalyticsModule(analyticsModule: AnalyticsModule): InteractionMetadata =
            InteractionMetadata(parent = analyticsModule.name.lowercase())

        /**
         * The parent label comes from the clock's startAnchor rather than a fixed string, and
         * parentId is the clock's id.
         */
        internal fun buildClockMetadata(
            clock: ActualScheduleItem,
            campaignId: String? = null
        ): InteractionMetadata = InteractionMetadata(
            campaignId = campaignId,
            parent = clock.startAnchor,
            parentId = clock.id
        )

        internal fun buildInjectionMetadata(
            id: String?,
        ): InteractionMetadata = InteractionMetadata(
            campaignId = null,
            parent = "injection",
            parentId = id
        )
    }
}
