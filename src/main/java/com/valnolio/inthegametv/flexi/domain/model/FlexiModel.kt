/*
 * Holds a parsed Flexi layout: its fonts, general settings, free-form JSON data, a tree of
 * elements and triggers, and can carry itself across a Parcel. Callers get a configured copy by
 * passing variables to initializeModel, then call invalidateModel, which fills unset z-indexes in
 * place. invalidateActualSizes later pushes container and screen sizes down into general and every
 * top-level item, mutating them rather than copying. Queries such as elements, mainVideo and
 * isFocusable read the item tree, searching nested content for some of them, and writeToParcel and
 * Creator must keep the same field order.
 */
package com.valnolio.inthegametv.flexi.domain.model

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.Gson
import com.google.gson.JsonObject
import com.valnolio.inthegametv.data.Font
import kotlinx.parcelize.parcelableCreator

data class FlexiModel(
    val id: String?,
    val name: String?,
    val fonts: List<Font>?,
    val general: FlexiGeneral?,
    var data: JsonObject?,
    val items: List<FlexiElement>?,
    val triggers: List<FlexiTrigger>?,
    val rawJson: String? = null,
) : IFlexi<FlexiModel>, Parcelable {

    /**
     * Computed once at construction as a depth-first pre-order walk: items [A(content [B(content
     * [D]), C])] yields A, B, D, C.
     */
    val elements = items?.flatMap { expandItem(it) } ?: emptyList()

    /**
     * True only when data has exactly one key, that key's value is an object with a "vast" member,
     * and the value of that object's first entry is itself an object with a "path" member; an
     * empty or null data gives false.
     */
    fun hasVastWrapperRequestOnly(): Boolean {
        this.data?.entrySet()?.firstOrNull()?.let {
            var hasUrl: Boolean = it.value.isJsonObject
                    && it.value.asJsonObject.has("vast")
            val vastChild = if (hasUrl) {
                it.value.asJsonObject.entrySet()?.firstOrNull()?.value
            } else {
                null
            }
            return this.data?.keySet()?.size == 1
                    && null != vastChild
                    && vastChild.isJsonObject
                    && vastChild.asJsonObject?.has("path") == true
        }

        return false
    }

    /**
     * Each element comes before its expanded children; a null content contributes nothing because
     * listOfNotNull drops it.
     */
    private fun expandItem(item: FlexiElement): List<FlexiElement> = listOfNotNull(
        listOf(item),
        item.content?.map { expandItem(it) }?.flatten()
    ).flatten()

    /**
     * Prefers the first MAIN_VIDEO item; otherwise builds a fresh default main video sized from
     * the first item, on every access. Null when items is null or empty.
     */
    val mainVideo: FlexiElement? get() = items
        ?.firstOrNull { it.type == FlexiElementType.MAIN_VIDEO }
        ?: items?.getOrNull(0)?.let {
            FlexiElement.buildDefaultMainVideo(
                it.containerWidth,
                it.containerHeight,
                it.screenWidth,
                it.screenHeight,
                it.portraitContainerWidth,
                it.portraitContainerHeight,
            )
        }

    /**
     * Threads the running index through the items in order, so each item starts numbering where
     * the previous one stopped; with no items the input index comes back unchanged.
     */
    override fun indexElements(lastIndex: Int): Int {
        var newLastIndex = lastIndex
        items.orEmpty().forEach {
            newLastIndex = it.indexElements(newLastIndex)
        }

        return newLastIndex
    }

    fun hasVideoElement() = items.orEmpty().any { it.type == FlexiElementType.VIDEO }

    fun hasMultipleMainVideoElements() = items.orEmpty().count {
        it.type == FlexiElementType.MAIN_VIDEO
    } > 1

    /**
     * General falls back to FlexiGeneral.DEFAULT when it is null or its initialization yields
     * null; fonts, data and triggers are shared with this instance, as data class copy is shallow.
     */
    override fun initializeModel(vars: Map<String, Any?>) = copy(
        general = general?.initializeModel(vars) ?: FlexiGeneral.DEFAULT,
        items = items?.map { it.initializeModel(vars) }
    )

    /**
     * Z-indexes are written into the existing elements, so the returned copy and this instance see
     * the same updated items.
     */
    override fun invalidateModel(defaultModel: FlexiModel?): FlexiModel {
        if (!items.isNullOrEmpty()) {
            assignZIndexes(items)
        }

        return copy(
            general = general ?: FlexiGeneral.DEFAULT,
            items = items
        )
    }

    override fun invalidateActualSizes(
        containerWidth: Double,
        containerHeight: Double,
        screenWidth: Double,
        screenHeight: Double
    ) {

        general?.invalidateActualSizes(
            containerWidth = containerWidth,
            containerHeight = containerHeight,
            screenWidth = screenWidth,
            screenHeight = screenHeight
        )

        items?.forEach {
            it.invalidateActualSizes(
                containerWidth = containerWidth,
                containerHeight = containerHeight,
                screenWidth = screenWidth,
                screenHeight = screenHeight
            )
        }
    }

    val isFocusable: Boolean get() {
        return items.orEmpty().any {
            isElementFocusable(it)
        }
    }

    /**
     * A container or list counts as focusable when any descendant is; other non-focusable types
     * stop the search.
     */
    private fun isElementFocusable(element: FlexiElement): Boolean {
        return if (element.type.isFocusable || element.type.isChildFocusable) {
            true
        } else if (element.type == FlexiElementType.CONTAINER || element.type == FlexiElementType.LIST) {
            element.content?.any {
                isElementFocusable(it)
            } ?: false
        } else {
            false
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Each nullable list is written as a presence flag (0 or 1), then its size, then its elements;
     * createFromParcel reads in exactly this order, so both must change together.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(id)
        parcel.writeString(name)
        if (fonts == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeInt(fonts.size)
            fonts.forEach {
                it.writeToParcel(parcel, flags)
            }
        }

        if (general == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            general.writeToParcel(parcel, flags)
        }

        // The JsonObject is stored as its JSON text and reparsed with Gson on the reading side.
        parcel.writeString(data?.toString())

        if (items == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeInt(items.size)
            items.forEach {
                it.writeToParcel(parcel, flags)
            }
        }

        if (triggers == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeInt(triggers.size)
            triggers.forEach {
                it.writeToParcel(parcel, flags)
            }
        }

        parcel.writeString(rawJson)
    }

    class Creator : Parcelable.Creator<FlexiModel> {
        override fun createFromParcel(parcel: Parcel): FlexiModel {
            val id = parcel.readString()
            val name = parcel.readString()
            val fonts = if (parcel.readInt() == 0) {
                null
            } else {
                List(parcel.readInt()) {
                    parcelableCreator<Font>().createFromParcel(parcel)
                }
            }

            val general = if (parcel.readInt() == 0) {
                null
            } else {
                FlexiGeneral.CREATOR.createFromParcel(parcel)
            }

            // A null string, written when data was null, gives back a null data object.
            val data = parcel.readString()
                ?.let { Gson().fromJson(it, JsonObject::class.java) }

            val items = if (parcel.readInt() == 0) {
                null
            } else {
                List(parcel.readInt()) {
                    parcelableCreator<FlexiElement>().createFromParcel(parcel)
                }
            }

            val triggers = if (parcel.readInt() == 0) {
                null
            } else {
                List(parcel.readInt()) {
                    FlexiTrigger.CREATOR.createFromParcel(parcel)
                }
            }

            val rawJson = parcel.readString()

            return FlexiModel(
                id,
                name,
                fonts,
                general,
                data,
                items,
                triggers,
                rawJson
            )
        }

        override fun newArray(size: Int): Array<FlexiModel?> {
            return arrayOfNulls(size)
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<FlexiModel> = Creator()

        /**
         * Only elements whose zIndex is -1 are changed; null ones stay null. MAIN_VIDEO gets 0;
         * others get the smallest value that is at least their list position and not already
         * taken. Example: zIndexes [2, -1, -1(MAIN_VIDEO), -1] give [2, 1, 0, 3]: position 1 gets
         * 1, and position 3 skips 1 and 2, which are taken, and gets 3.
         */
        fun assignZIndexes(
            items: List<FlexiElement>
        ): List<FlexiElement> {
            val zIndexSet = LinkedHashSet<Int>()
            items.forEach {
                it.zIndex?.let { zIndex -> zIndexSet.add(zIndex) }
            }

            var currentIndex = 0
            items.forEachIndexed { itemIndex, element ->
                if (element.zIndex == -1) {
                    if (element.type == FlexiElementType.MAIN_VIDEO) {
                        element.zIndex = 0
                    } else {
                        // currentIndex only grows, so values handed out rise with list position;
                        // the 0 given to a main video is not added to the set.
                        while (zIndexSet.contains(currentIndex) || currentIndex < itemIndex) {
                            currentIndex++
                        }

                        zIndexSet.add(currentIndex)

                        element.zIndex = currentIndex
                    }
                }
            }

            return items
        }
    }
}
