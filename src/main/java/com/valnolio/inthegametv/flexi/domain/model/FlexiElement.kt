/*
 * FlexiElement models one node of a Flexi layout tree, with its children kept in `content`. A
 * parsed tree is first passed through initializeModel, which resolves vars and fills defaults, and
 * invalidateModel, which normalizes values, marks button descendants and assigns z-indexes.
 * invalidateActualSizes then stores the container and screen sizes, and invalidateActualSize
 * pushes pixel sizes down through the rect, the children and the designs. prefetchElementResources
 * walks the same tree and starts image downloads concurrently.
 */
package com.valnolio.inthegametv.flexi.domain.model

import android.net.Uri
import android.os.Parcel
import android.os.Parcelable
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.valnolio.inthegametv.di.LibraryModule
import com.valnolio.inthegametv.flexi.FlexiFrameResolver
import com.valnolio.inthegametv.flexi.components.base.FlexiComponentType
import com.valnolio.inthegametv.utils.UrlUtils
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.async
import kotlinx.coroutines.coroutineScope
import kotlinx.parcelize.IgnoredOnParcel
import kotlinx.parcelize.Parcelize

@Parcelize
data class FlexiElement(
  val id: String?,
  private val typeAsString: String?,
  var value: String?,
  val placeholder: String?,
  val sound: Float?,
  val onContentEnd: String?,
  val actions: List<FlexiAction>,
  val rect: FlexiVideoRect?,
  val designs: BaseFlexiDesign?,
  val videoAnalytics: FlexiVideoAnalytics?,
  override var frames: FlexiVideoMetadata?,
  val analytics: FlexiAnalytics?,
  val animations: FlexiItemAnimations?,
  val preloadRequired: Boolean,
  val isHidden: Boolean,
  val objectFit: Boolean,
  var zIndex: Int? = null,
  val content: List<FlexiElement>?,
  var index: Int = 0,
  override var lastModified: String? = null,
  var isValueProvidedByMapping: Boolean = false,
  override var manifest: FlexiFrameResolver.Manifest? = null,
  val minCellSpacing: String = "0%",
  val cellSize: String = "20%",
  val limit: Int = 0,
  val items: String? = null,
  val direction: String? = null,
  val contentDistribution: String? = null,
  val listItemData: ListItemData? = null,
  val isButtonDescendant: Boolean = false,
  @IgnoredOnParcel
  internal var containerWidth: Double = 0.0,
  @IgnoredOnParcel
  internal var containerHeight: Double = 0.0,
  @IgnoredOnParcel
  internal var screenWidth: Double = 0.0,
  @IgnoredOnParcel
  internal var screenHeight: Double = 0.0,
  @IgnoredOnParcel
  internal var portraitContainerWidth: Double? = null,
  @IgnoredOnParcel
  internal var portraitContainerHeight: Double? = null
) : IMCTarget(), IFlexi<FlexiElement>, Parcelable {

  /**
   * Parsed from the onContentEnd string by contentEndModeAsEnum.
   */
  enum class ContentEndMode {
    LOOP,
    LAST_FRAME,
    REMOVE,
    CLOSE_FLEXI
  }

  // Method to get zIndex as Int, with a default value if it is null
  val zIndexInt: Int get() {
    return zIndex ?: 0  // Return 0 as a default value if null
  }

  /**
   * A null or empty direction counts as horizontal, and any other string than "horizontal" makes
   * the element vertical.
   */
  val isHorizontal: Boolean get() {
    return direction.isNullOrEmpty() || direction == "horizontal"
  }

  /**
   * Any parse failure, or JSON that is not an array, yields null; the stack trace is printed only
   * when library logs are enabled.
   */
  val itemsAsJsonArray: JsonArray? get() {
    return try {
      return JsonParser.parseString(items).asJsonArray
    } catch (e: Exception) {
      if (LibraryModule.enableLogs) {
        e.printStackTrace()
      }

      return null
    }
  }

  /**
   * Percentage of the rect along the main axis: "5%" on a horizontal element 1920 px wide gives
   * 1920 * 5 / 100 = 96.0. An unparsable string gives 0.0, and a parsable one needs rect to be
   * set.
   */
  val minCellSpacingPixels: Double get() {
    return minCellSpacing.replace("%", "").toDoubleOrNull()?.let {
      val perc = if (isHorizontal) {
        rect?.widthPixels
      } else {
        rect?.heightPixels
      }!!

      perc * it / 100
    } ?: run {
      0.0
    }
  }

  /**
   * Same rule as minCellSpacingPixels: "20%" on a horizontal element 1000 px wide gives 200.0.
   * "20" without a percent sign parses the same way.
   */
  val cellSizePixels: Double get() {
    return cellSize.replace("%", "").toDoubleOrNull()?.let {
      val perc = if (isHorizontal) {
        rect?.widthPixels
      } else {
        rect?.heightPixels
      }!!

      perc * it / 100
    } ?: run {
      0.0
    }
  }


  /**
   * One row of list data, holding its position and JSON. The JSON is written to the parcel as a
   * string and parsed again on read.
   */
  data class ListItemData(val index: Int, val data: JsonObject) : Parcelable {

    companion object {
      @JvmField
      val CREATOR: Parcelable.Creator<ListItemData> =
        object : Parcelable.Creator<ListItemData> {
          override fun createFromParcel(parcel: Parcel): ListItemData {
            return ListItemData(parcel.readInt(), JsonParser.parseString(parcel.readString()).asJsonObject)
          }

          override fun newArray(size: Int): Array<ListItemData?> {
            return arrayOfNulls(size)
          }
        }
    }

    override fun describeContents(): Int {
      return 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
      dest.writeInt(index)
      dest.writeString(data.toString())
    }
  }

  /**
   * Collects image URLs only when preloadRequired is set. These are the value of an IMAGE element
   * when it is a valid URL, plus the base, focused and unfocused background images, each rewritten
   * under basePath. Duplicates and empty strings are dropped, and each URL gets its own async job.
   * Because coroutineScope waits for all its children, every returned Deferred has already
   * finished by the time the call returns.
   */
  suspend fun prefetchElementResources(
    prefetchImageDelegate: suspend (path: String) -> Unit,
    basePath: String? = null,
    processVariableList: suspend (path: String) -> String = { it }
  ): List<Deferred<*>> {
    return coroutineScope {
      val prefetchJobs = if (preloadRequired) {
        val imageUrl = if (type == FlexiElementType.IMAGE && UrlUtils.isValidUrl(value ?: "")) {
          processNestedVars(value ?: "", basePath)
        } else {
          null
        }
        val mainBg = processNestedVars(designs?.background?.image ?: "", basePath)
        val focusedBg = processNestedVars(designs?.focused?.background?.image ?: "", basePath)
        val unfocusedBg =
          processNestedVars(designs?.unfocused?.background?.image ?: "", basePath)

        (listOfNotNull(imageUrl, mainBg, focusedBg, unfocusedBg))
          .distinct()
          .filter { it.isNotEmpty() }
          .map { path ->
            async { prefetchImageDelegate(path) }
          }
      } else {
        emptyList()
      }

      // Items are resolved and parsed only for a LIST that has a basePath. A parse failure gives
      // null, and the children are then visited once with the unchanged basePath.
      val items = if (type == FlexiElementType.LIST && basePath != null) {
        (try {
          JsonParser.parseString(processVariableList(this@FlexiElement.items ?: ""))
            .asJsonArray
        } catch (e: Exception) {
          if (LibraryModule.enableLogs) {
            e.printStackTrace()
          }

          null
        })
      } else {
        null
      }

      val childJobs = this@FlexiElement.content?.flatMap { child ->
        if (items != null) {
          // Example: basePath "{feed}" and items "{rows}" give "{feed.rows}", and the item at
          // index 2 then gets the path "{feed.rows[2]}". Each child is prefetched once per item.
          val finalBasePath = basePath?.let { this@FlexiElement.items?.let { processNestedVars(it, basePath) } }

          items.mapIndexed { index, _ ->
            val path = finalBasePath?.let { buildBasePathIndexed(it, index) }

            child.prefetchElementResources(prefetchImageDelegate, path, processVariableList)
          }
        } else {
          listOf(
            child.prefetchElementResources(
              prefetchImageDelegate,
              basePath,
              processVariableList
            )
          )
        }
      }?.flatten() ?: emptyList()

      // This element's jobs come before those of its descendants.
      prefetchJobs + childJobs
    }
  }

  /**
   * Strips all braces and appends the index: "{a.b}" with index 1 gives "{a.b[1]}".
   */
  private fun buildBasePathIndexed(
    base: String,
    index: Int
  ): String {
    return "{" + base.replace("{", "").replace("}", "") + "[" + index + "]}"
  }

  /**
   * Values that are empty, that already contain "vars.", or that have no basePath are returned
   * unchanged. Otherwise both parts lose their braces and are joined: "{image}" under
   * "{feed.rows[2]}" becomes "{feed.rows[2].image}".
   */
  private fun processNestedVars(
    value: String,
    basePath: String?
  ): String {
    if (value.isEmpty() || value.contains("vars.")) {
      return value
    }

    if (basePath.isNullOrEmpty()) {
      return value
    }

    return "{" + basePath.replace("{", "").replace("}", "") + "." + value.replace("{", "").replace("}", "") + "}"
  }

  override val mcValue: String?
    get() = value

  /**
   * True only when frames is set and its fps equals 1.
   */
  val isOneFpsMC: Boolean
    get() {
      return frames?.fps == 1
    }

  /**
   * Needs both a last path segment ending in ".gif" (any case) and enabled frames. useMCVideo
   * below accepts any one of ".mov", ".gif" or enabled frames.
   */
  fun useMC(): Boolean {
    val videoUri = Uri.parse(value ?: "")
    return (videoUri.lastPathSegment?.endsWith(".gif", true) == true) && frames?.enabled == true
  }

  fun useMCVideo(): Boolean {
    val videoUri = Uri.parse(value ?: "")

    return (videoUri.lastPathSegment?.endsWith(".mov", true) == true) ||
      (videoUri.lastPathSegment?.endsWith(".gif", true) == true) ||
      frames?.enabled == true
  }



  /**
   * Only buttons take an index, and the call does not recurse into content. Example: lastIndex 3
   * gives a button index 3 and returns 4, while any other type returns 3 unchanged.
   */
  override fun indexElements(lastIndex: Int): Int {
    return if (type == FlexiElementType.BUTTON) {
      this.index = lastIndex
      lastIndex + 1
    } else {
      lastIndex
    }
  }

  // Layouts and buttons by their type, anything inside a button as a button descendant.
  fun componentType(): FlexiComponentType = when {
    type == FlexiElementType.BUTTON -> FlexiComponentType.BUTTON
    isButtonDescendant -> FlexiComponentType.BUTTON_DESCENDANT
    type == FlexiElementType.LIST -> FlexiComponentType.LIST
    type == FlexiElementType.CONTAINER -> FlexiComponentType.CONTAINER
    else -> FlexiComponentType.ELEMENT
  }

  /**
   * Example: id "btn" in list row 2 gives "btn:2:onClick" on click, and outside a list it gives
   * "btn:onFocus" on focus. A null id becomes an empty prefix.
   */
  fun buildTarget(onClick: Boolean): String {
    return if (listItemData != null) {
      "${id ?: ""}:${listItemData.index}:${if (onClick) "onClick" else "onFocus"}"
    } else {
      "${id ?: ""}:${if (onClick) "onClick" else "onFocus"}"
    }
  }

  /**
   * Checks the preprocessed text for the four user balance placeholders, and is false when there
   * is no value.
   */
  val isRefreshable: Boolean get() {
    return valuePreprocessed?.let { value ->
      value.contains("{user.accountExpoints}") ||
        value.contains("{user.channelExpoints}") ||
        value.contains("{user.accountCoins}") ||
        value.contains("{user.channelCoins}")
    } ?: false
  }

  /**
   * A null typeAsString gives NONE.
   */
  val type: FlexiElementType
    get() {
      return typeAsString?.let {
        with(FlexiElementType) { it.asColumnType() }
      } ?: FlexiElementType.NONE
    }

  /**
   * Values outside 0..1 are dropped, so 1.5 gives null while 0.5 is kept.
   */
  val soundAsFloat: Float? get() {
    return sound?.let {
      if (it in 0.0f..1.0f) {
        it
      } else {
        null
      }
    }
  }

  /**
   * Only BUTTON and LABEL elements can be multi-line, and the "<br>" check ignores case.
   */
  val isMultipleLine: Boolean get() {
    return getSupportMultipleLines() && value?.contains("<br>", ignoreCase = true) == true
  }

  /**
   * For buttons and labels, "<br>" in any case becomes a newline and "{activity.title}" is
   * removed. Other types return the raw value.
   */
  val valuePreprocessed: String? get() {
    return if (getSupportMultipleLines()) {
      value?.replace("<br>", "\n", ignoreCase = true)?.replace("{activity.title}", "")
    } else {
      value
    }
  }

  private fun getSupportMultipleLines(): Boolean {
    return type == FlexiElementType.BUTTON || type == FlexiElementType.LABEL
  }

  /**
   * Throws if designs is null. Both initializeModel and invalidateModel fill designs in.
   */
  val designsNotNull: BaseFlexiDesign get() {
    return designs!!
  }

  /**
   * Resolves vars into rect, designs and video analytics, using defaults where these are absent.
   * Focusable types without designs get DEFAULT_FOCUSABLE. frames is kept or defaulted only for
   * VIDEO, IMAGE and BUTTON, and is cleared for every other type. Children are initialized
   * recursively.
   */
  override fun initializeModel(vars: Map<String, Any?>): FlexiElement {
    return copy(
      id = id,
      value = value,
      placeholder = placeholder,
      sound = sound,
      onContentEnd = onContentEnd ?: "lastFrame",
      rect = rect?.initializeModel(vars) ?: FlexiVideoRect.DEFAULT,
      designs = designs?.initializeModel(type, BaseFlexiDesign.DesignMode.BASIC, vars)
        ?: if (type.isFocusable) {
          BaseFlexiDesign.DEFAULT_FOCUSABLE
        } else {
          BaseFlexiDesign.DEFAULT
        },
      videoAnalytics = videoAnalytics?.initializeModel(vars) ?: FlexiVideoAnalytics.DEFAULT,
      frames = if ((type == FlexiElementType.VIDEO || type == FlexiElementType.IMAGE || type == FlexiElementType.BUTTON)) {
        frames ?: FlexiVideoMetadata.DEFAULT
      } else {
        null
      },
      content = content?.map { it.initializeModel(vars) } ?: emptyList()
    )
  }

  /**
   * The children are invalidated once so that z-indexes can be assigned to all of them except
   * MAIN_VIDEO. They are then invalidated again below, after the button flag has been copied in.
   */
  override fun invalidateModel(defaultModel: FlexiElement?): FlexiElement {
    val content = content?.map { it.invalidateModel() }?.apply {
      if (this.isNotEmpty()) {
        FlexiModel.assignZIndexes(
          this.filter { it.type != FlexiElementType.MAIN_VIDEO }
        )
      }
    }

    return copy(
      value = value ?: "",
      sound = sound ?: if (type == FlexiElementType.MAIN_VIDEO) null else 0f,
      onContentEnd = onContentEnd?.ifEmpty { null } ?: "lastFrame",
      rect = rect?.invalidateModel() ?: FlexiVideoRect.DEFAULT,
      designs = designs?.invalidateModel(type, BaseFlexiDesign.DesignMode.BASIC)
        ?: if (type.isFocusable || isButtonDescendant) {
          BaseFlexiDesign.DEFAULT_FOCUSABLE
        } else {
          BaseFlexiDesign.DEFAULT
        },
      videoAnalytics = videoAnalytics?.invalidateModel() ?: FlexiVideoAnalytics.DEFAULT,
      content = content?.map {
        // A BUTTON or button descendant marks each child as a button descendant. Since each child
        // passes the flag on in turn, the whole subtree under a button is marked.
        it.copy(isButtonDescendant = isButtonDescendant || type == FlexiElementType.BUTTON).invalidateModel()
      } ?: emptyList(),
      frames = if ((type == FlexiElementType.VIDEO || type == FlexiElementType.IMAGE || type == FlexiElementType.BUTTON)) {
        frames ?: FlexiVideoMetadata.DEFAULT
      } else {
        null
      },
      cellSize = if (this.cellSize.replace("%", "").toDoubleOrNull() == null) {
        "20%"
      } else {
        this.cellSize
      },
      contentDistribution = when (this.contentDistribution) {
        "spaceBetween",
        "spaceEvenly" -> "spaceEvenly"
        else -> this.contentDistribution
      }
    )
  }

  /**
   * Only stores the sizes; the portrait sizes keep their current values. invalidateActualSize must
   * run afterwards to turn them into pixels.
   */
  override fun invalidateActualSizes(
    containerWidth: Double,
    containerHeight: Double,
    screenWidth: Double,
    screenHeight: Double
  ) {
    this.containerWidth = containerWidth
    this.containerHeight = containerHeight
    this.screenWidth = screenWidth
    this.screenHeight = screenHeight
    this.portraitContainerWidth = this.portraitContainerWidth
    this.portraitContainerHeight = this.portraitContainerHeight
  }

  /**
   * The rect must be resolved first, because the children and the designs read its pixel sizes,
   * and both rect and designs must be non-null. A LIST gives each child one cell along its main
   * axis: a horizontal list 1000×300 with cellSize "20%" hands each child a 200×300 container. Any
   * other element hands over its full rect.
   */
  fun invalidateActualSize() {
    rect!!.invalidateActualSizes(containerWidth, containerHeight, screenWidth, screenHeight)
    if (this.type == FlexiElementType.LIST) {
      content?.forEach { flexi ->
        flexi.invalidateActualSizes(
          containerWidth = if (this.isHorizontal) this.cellSizePixels else this.rect.widthPixels,
          containerHeight = if (this.isHorizontal) this.rect.heightPixels else this.cellSizePixels,
          screenWidth = this.screenWidth,
          screenHeight = this.screenHeight
        )

        flexi.invalidateActualSize()
      }
    } else {
      content?.forEach { flexi ->
        flexi.invalidateActualSizes(
          containerWidth = this.rect.widthPixels,
          containerHeight = this.rect.heightPixels,
          screenWidth = this.screenWidth,
          screenHeight = this.screenHeight
        )

        flexi.invalidateActualSize()
      }
    }

    // Designs get the screen width first, then the resolved rect and screen sizes.
    designs!!.invalidateActualSizes(screenWidth)
    designs.invalidateActualSizes(rect.widthPixels, rect.heightPixels, screenWidth, screenHeight)
  }

  /**
   * Both unknown and null values fall back to LAST_FRAME, the same default that initialization
   * writes.
   */
  val contentEndModeAsEnum: ContentEndMode get() {
    return when (onContentEnd) {
      "loop" -> ContentEndMode.LOOP
      "lastFrame" -> ContentEndMode.LAST_FRAME
      "remove" -> ContentEndMode.REMOVE
      "closeFlexi" -> ContentEndMode.CLOSE_FLEXI
      else -> ContentEndMode.LAST_FRAME
    }
  }

  companion object {
    /**
     * Builds a full-screen mainVideo element that keeps its default design, and assigns its
     * runtime sizes after construction.
     */
    fun buildDefaultMainVideo(
      containerWidth: Double,
      containerHeight: Double,
      screenWidth: Double,
      screenHeight: Double,
      portraitContainerWidth: Double?,
      portraitContainerHeight: Double?
    ): FlexiElement {
      return FlexiElement(
        id = "mainVideo",
        typeAsString = "mainVideo",
        value = "",
        placeholder = "",
        sound = null,
        onContentEnd = "",
        actions = emptyList(),
        rect = FlexiVideoRect(
          id = null,
          x = "0%",
          y = "0%",
          width = "100%",
          height = "100%"
        ),
        designs = null,
        videoAnalytics = null,
        frames = null,
        analytics = null,
        animations = null,
        preloadRequired = true,
        isHidden = false,
        objectFit = true,
        zIndex = 0,
        content = emptyList()
      ).also {
        it.containerWidth = containerWidth
        it.containerHeight = containerHeight
        it.screenWidth = screenWidth
        it.screenHeight = screenHeight
        it.portraitContainerWidth = portraitContainerWidth
        it.portraitContainerHeight = portraitContainerHeight
      }
    }
  }
}
