/*
 * Wraps a FlexiModel with identity, campaign and playback fields as a parcelable activity.
 * validateModel checks the model before use: it needs a general id, non-empty top-level items,
 * element ids that are unique across the whole nested tree, and at most one video ad break.
 * prepare indexes the elements, swaps in the model returned by invalidateModel, then sizes that
 * model against the container and screen dimensions. writeToParcel and Creator must handle fields
 * in the same order, with an int flag before each nullable block.
 */
package com.valnolio.inthegametv.flexi.domain.model

import android.os.Parcel
import android.os.Parcelable
import com.valnolio.inthegametv.domain.model.ActivityType
import com.valnolio.inthegametv.domain.model.IActivity
import com.valnolio.inthegametv.network.live.CompatibilitySpec
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.coroutineScope

data class Flexi(
    var flexiModel: FlexiModel,
    val compatibilitySpec: CompatibilitySpec?,
    override val id: String = "",
    override val name: String = "",
    val type: String? = "",
    val campaignId: String? = "",
    var lastIndex: Int = 0,
    var nextFlexis: List<Flexi>? = null,
    var waitTillCurrentClose: Boolean = false,
    var isPauseAd: Boolean = false,
    @Transient
    var podItemIndex: Int = -1
) : Parcelable, IActivity {
    override val activityType: ActivityType get() = ActivityType.FLEXI

    /**
     * Joins id and pod index, so id "x" with the default index -1 yields "x_-1".
     */
    val podItemId: String
        get() = "${id}_$podItemIndex"

    override suspend fun prefetchResources(
        prefetchImageDelegate: suspend (String) -> Unit,
        processVariableList: suspend (String) -> String
    ): List<Deferred<*>> = coroutineScope {
        // Each top-level item returns its own list of pending prefetches, flattened into one list;
        // null items give an empty list.
        flexiModel.items?.map { element ->
            element.prefetchElementResources(prefetchImageDelegate, "", processVariableList)
        }?.flatten() ?: emptyList()
    }

    fun validateModel(): Boolean {
        if (flexiModel.general?.id.isNullOrEmpty()) return false
        val topLevel = flexiModel.items ?: return false
        if (topLevel.isEmpty()) return false

        if (!verifyUniqueIds(topLevel)) return false

        // Counts across flexiModel.elements rather than the top-level items list; two or more
        // VIDEO_AD_BREAK entries fail validation.
        val videoBreakCount = flexiModel.elements.count {
            it.type == FlexiElementType.VIDEO_AD_BREAK
        }
        if (videoBreakCount > 1) return false

        return true
    }

    /**
     * Walks each element and its content children depth-first; null ids are ignored, and the walk
     * continues after a duplicate. For top-level ids a and b, where b has a child a, the result is
     * false.
     */
    private fun verifyUniqueIds(elements: List<FlexiElement>): Boolean {
        val seen = mutableSetOf<String>()
        var unique = true
        fun traverse(element: FlexiElement?) {
            if (element == null) return
            val id = element.id
            if (id != null && !seen.add(id)) {
                unique = false
            }
            element.content?.forEach { traverse(it) }
        }
        elements.forEach { traverse(it) }
        return unique
    }

    /**
     * With no analytics, a new one is made holding only these links, with duplicates collapsed by
     * the set. Otherwise the links are added to the existing extraErrors. Nothing happens when
     * general is null or when extraErrors is null.
     */
    fun addErrorTrackingUrls(errorLinks: List<String>) {
        if (flexiModel.general?.analytics == null) {
            flexiModel.general?.analytics = FlexiAnalytics(
                null,
                null,
                null,
                null,
                null,
                extraErrors = errorLinks.toMutableSet()
            )
            return
        }
        flexiModel.general?.analytics?.extraErrors?.addAll(errorLinks)
    }

    fun prepare(containerWidth: Int, containerHeight: Int, screenWidth: Int, screenHeight: Int) {
        // Indexing starts at 0 and its return value becomes lastIndex. Sizes are applied after the
        // reassignment so they land on the model returned by invalidateModel; the cast throws if
        // that model is not a FlexiModel.
        lastIndex = flexiModel.indexElements(0)
        flexiModel = flexiModel.invalidateModel() as FlexiModel
        flexiModel.invalidateActualSizes(containerWidth.toDouble(), containerHeight.toDouble(), screenWidth.toDouble(), screenHeight.toDouble())
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        flexiModel.writeToParcel(parcel, flags)
        // Writes 0 or 1 so Creator knows whether a CompatibilitySpec follows.
        if (compatibilitySpec == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            compatibilitySpec.writeToParcel(parcel, flags)
        }
        parcel.writeString(id)
        parcel.writeString(name)
        parcel.writeString(type)
        parcel.writeString(campaignId)
        parcel.writeInt(lastIndex)
        if (nextFlexis == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            val list = nextFlexis!!
            // Writes the count first, then each nested Flexi in full, so Creator rebuilds the
            // chain recursively.
            parcel.writeInt(list.size)
            list.forEach { it.writeToParcel(parcel, flags) }
        }
        parcel.writeInt(if (waitTillCurrentClose) 1 else 0)
        parcel.writeInt(if (isPauseAd) 1 else 0)
        parcel.writeInt(podItemIndex)
    }

    class Creator : Parcelable.Creator<Flexi> {
        override fun createFromParcel(parcel: Parcel): Flexi {
            val flexiModel = FlexiModel.CREATOR.createFromParcel(parcel)
            val compatibilitySpec: CompatibilitySpec?
            if (parcel.readInt() == 0) {
                compatibilitySpec = null
            } else {
                compatibilitySpec = CompatibilitySpec.CREATOR.createFromParcel(parcel)
            }
            // These were written from non-null properties, so the assertion holds for parcels that
            // writeToParcel produced.
            val id = parcel.readString()!!
            val name = parcel.readString()!!
            val type = parcel.readString()
            val campaignId = parcel.readString()
            val lastIndex = parcel.readInt()
            val nextFlexis: MutableList<Flexi>?
            if (parcel.readInt() == 0) {
                nextFlexis = null
            } else {
                nextFlexis = mutableListOf()
                // Reads the count written before the list and builds one Flexi per entry.
                repeat(parcel.readInt()) {
                    nextFlexis.add(Flexi.CREATOR.createFromParcel(parcel))
                }
            }
            val waitTillCurrentClose = parcel.readInt() != 0
            val isPauseAd = parcel.readInt() != 0
            // Read last to match the write order, even though the property is marked @Transient.
            val podItemIndex = parcel.readInt()
            return Flexi(
                flexiModel,
                compatibilitySpec,
                id,
                name,
                type,
                campaignId,
                lastIndex,
                nextFlexis,
                waitTillCurrentClose,
                isPauseAd,
                podItemIndex
            )
        }

        override fun newArray(size: Int): Array<out Flexi?> {
            return arrayOfNulls(size)
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<Flexi> = Creator()
    }
}
