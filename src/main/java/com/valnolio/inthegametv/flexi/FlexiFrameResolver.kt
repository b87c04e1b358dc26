/*
 * Turns a video URL into a stream of frame images served by a media-conversion backend.
 * prepareManifest builds an MD5 key from the video's host, file name, resolution, fps,
 * last-modified value and sheet size, then reads that key's manifest.json. If the manifest is
 * absent, it asks the backend to generate it and polls until it appears. Found manifests are kept
 * in memory, keyed by manifest URL. resolve and preCache both start with prepareManifest. resolve
 * then emits either tiles cut from sprite sheets or batches of single frames fetched in parallel,
 * and fails when the first sheet or batch is slow or incomplete.
 */
package com.valnolio.inthegametv.flexi

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.os.Parcelable
import com.valnolio.inthegametv.di.LibraryModule
import com.valnolio.inthegametv.di.NetworkManager
import com.valnolio.inthegametv.domain.model.AnalyticsContext
import com.valnolio.inthegametv.error.ITGLogger
import com.valnolio.inthegametv.error.ITGLogger.ITGContextInternal
import com.valnolio.inthegametv.error.ITGLogger.ITGContextInternal.Companion.toErrorContextInternalWrapper
import com.valnolio.inthegametv.error.ITGLogger.addITGContext
import com.valnolio.inthegametv.flexi.domain.model.FlexiVideoMetadata
import com.valnolio.inthegametv.flexi.mc.DecodePlan
import com.valnolio.inthegametv.utils.LazySuspend
import com.valnolio.inthegametv.utils.Logger
import com.valnolio.inthegametv.utils.UrlUtils
import java.io.File
import java.security.MessageDigest
import java.security.NoSuchAlgorithmException
import kotlin.coroutines.coroutineContext
import kotlin.jvm.internal.Ref
import kotlin.math.roundToLong
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.isActive
import kotlinx.coroutines.withContext
import kotlinx.parcelize.Parcelize
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody

class FlexiFrameResolver(context: Context) {

    internal var errorContext: AnalyticsContext? = null

    /**
     * Files written by saveBitmap live under the app cache's "mc" folder; clearCacheBlocking
     * deletes it and prepareManifest recreates it.
     */
    private val cacheDir = File(context.cacheDir, "mc")

    /**
     * Deletes every cached frame file on the IO dispatcher and only logs failures; the in-memory
     * manifestCache is left as is.
     */
    suspend fun clearCacheBlocking() {
        withContext(Dispatchers.IO) {
            try {
                cacheDir.deleteRecursively()
            } catch (e: Exception) {
                if (LibraryModule.enableLogs) e.printStackTrace()
            }
        }
    }

    /**
     * Resolves the manifest, optionally asking the backend to generate it, and returns it or null.
     * With load30Frames set and a manifest found, it also starts frame pre-caching.
     */
    suspend fun preCache(
        videoUrl: String,
        flexiVideoMetadata: FlexiVideoMetadata,
        lastModified: String?,
        itgContextInternalResolver: suspend () -> ITGContextInternal,
        vastErrorLinks: List<String>? = null,
        initiateGenerating: Boolean = true,
        load30Frames: Boolean = true,
    ): Manifest? {
        val (hash: String, manifest: Manifest?) = prepareManifest(
            videoUrl,
            flexiVideoMetadata,
            lastModified,
            itgContextInternalResolver,
            vastErrorLinks,
            initiateGenerating = initiateGenerating,
        )

        if (load30Frames && manifest != null) {
            // coroutineScope hands preCacheAll a scope and suspends until every coroutine started
            // in it finishes, so preCache returns only after that pre-caching work is done.
            coroutineScope {
                preCacheFrames(
                    this@FlexiFrameResolver,
                    flexiVideoMetadata,
                    hash,
                )
            }
        }

        return manifest
    }


    /**
     * JSON body that initiateManifestGeneration posts to start generation; hash lets the backend
     * store output under the same key the client later reads.
     */
    data class ManifestConfig(
        val fps: Int,
        val host: String,
        val name: String,
        val resolution: String,
        val url: String,
        val lastTs: String?,
        val hash: String,
        val sheetSize: String?,
    )

    /**
     * Parsed by Gson from manifest.json; count is the number of image files (frames or sheets).
     * newBaseURL is transient, so Gson never fills it; only the polling path in getManifestOrGenIt
     * sets it via copy.
     */
    @Parcelize
    data class Manifest(
        val count: Int,
        val fps: Int?,
        val resolution: String?,
        val size: Long?,
        val framesCount: Long?,
        @Transient val newBaseURL: String? = null,
    ) : Parcelable {
        /**
         * Uses framesCount when present, else count times images per sheet (1 when null); e.g.
         * count 10, imagesPerSheet 16 gives 160.
         */
        fun calcFramesCount(imagesPerSheet: Long?) =
            framesCount ?: (count * (imagesPerSheet ?: 1))

    }

    data class ManifestResponse(
        val result: String?,
    )

    /**
     * One displayable frame: duration is milliseconds per frame, index its overall position, count
     * the total. In sprite mode the tiles of one sheet share the same bytes, and bitmapDataItem
     * says which part to crop.
     */
    data class BitmapItem(
        val duration: Long,
        val index: Int,
        val count: Int,
        var bitmapData: ByteArray? = null,
        val bitmapDataItem: BitmapDataItem? = null,
        val isPreview: Boolean = false,
    ) {
        /**
         * Hand-written because the generated data-class equals would compare the ByteArray by
         * reference; here two items with equal byte contents are equal.
         */
        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (javaClass != other?.javaClass) return false

            other as BitmapItem

            if (duration != other.duration) return false
            if (index != other.index) return false
            if (count != other.count) return false
            val bitmapData = this.bitmapData
            if (bitmapData != null) {
                val otherBitmapData = other.bitmapData ?: return false
                if (!bitmapData.contentEquals(otherBitmapData)) return false
            } else if (other.bitmapData != null) {
                return false
            }
            if (bitmapDataItem != other.bitmapDataItem) return false
            return isPreview == other.isPreview
        }

        /**
         * Mirrors equals by hashing the array contents, so equal items always share a hash code.
         */
        override fun hashCode(): Int {
            var result = duration.hashCode()
            result = 31 * result + index
            result = 31 * result + count
            result = 31 * result + (bitmapData?.contentHashCode() ?: 0)
            result = 31 * result + (bitmapDataItem?.hashCode() ?: 0)
            result = 31 * result + isPreview.hashCode()
            return result
        }
    }

    companion object {
        /**
         * Returns null when the plan forbids decoding or decoding throws; decodeByteArray also
         * yields null for undecodable bytes. The result is mutable and subsampled, so an
         * inSampleSize of 2 halves each side.
         */
        fun buildBitmap(bytes: ByteArray, plan: DecodePlan): Bitmap? {
            if (!plan.permitted) {
                return null
            }
            return try {
                BitmapFactory.decodeByteArray(
                    bytes,
                    0,
                    bytes.size,
                    BitmapFactory.Options().apply {
                        inMutable = true
                        inSampleSize = plan.recommendedInSampleSize
                    },
                )
            } catch (e: Exception) {
                if (LibraryModule.enableLogs) e.printStackTrace()
                null
            }
        }
    }

    /**
     * Crop rectangle in pixels inside a sprite sheet; newFrame is true only for the tile at row 0,
     * column 0.
     */
    data class BitmapDataItem(
        val xTranslation: Int? = null,
        val yTranslation: Int? = null,
        val width: Int? = null,
        val height: Int? = null,
        val newFrame: Boolean = false,
    )

    // Memo
    private val manifestCache: MutableMap<String, Manifest> = mutableMapOf()

    /**
     * Cold flow: each collection runs prepareManifest again, unless a manifest is passed in.
     * onManifestResolved fires even with null, and then the flow ends with no emissions.
     */
    fun resolve(
        videoUrl: String,
        flexiVideoMetadata: FlexiVideoMetadata,
        lastModified: String?,
        batchSize: Int,
        itgContextInternalResolver: suspend () -> ITGContextInternal,
        vastErrorLinks: List<String>? = null,
        manifest: Manifest? = null,
        onManifestResolved: (Manifest?) -> Unit = {},
    ): Flow<List<BitmapItem>> = flow {
        val (hash: String, manifest: Manifest?) = prepareManifest(
            videoUrl,
            flexiVideoMetadata,
            lastModified,
            itgContextInternalResolver,
            vastErrorLinks,
            manifest,
        )

        onManifestResolved(manifest)
        if (manifest == null) return@flow

        // A non-empty sheetSize means each image file is a grid of frames, not a single frame.
        if (!flexiVideoMetadata.sheetSize.isNullOrEmpty()) {
            processFramesSprite(
                this,
                manifest,
                flexiVideoMetadata,
                hash,
                itgContextInternalResolver,
            )
        } else {
            processFrames(
                this,
                manifest,
                flexiVideoMetadata,
                hash,
                batchSize,
                itgContextInternalResolver,
            )
        }
    }

    private suspend fun processFramesSprite(
        flowCollector: FlowCollector<List<BitmapItem>>,
        manifest: Manifest,
        flexiVideoMetadata: FlexiVideoMetadata,
        hash: String,
        itgContextInternalResolver: suspend () -> ITGContextInternal,
    ) {
        // sheetSize reads as "columns:rows", so "4:3" gives cols 4, rows 3 and 12 tiles per sheet.
        // A null value returns without emitting, and a value with no colon throws
        // IndexOutOfBoundsException.
        val (rows: Int, cols: Int) = flexiVideoMetadata.sheetSize
            ?.split(":")
            ?.let { split -> split[1].toInt() to split[0].toInt() }
            ?: return
        val count: Int = rows * cols
        // Frame time in ms from the manifest fps, or the metadata fps when absent: 30 fps gives
        // 33, 24 fps gives 42 (41.67 rounded).
        val duration: Long = (1000.0 / (manifest.fps ?: flexiVideoMetadata.fps)).roundToLong()

        for (i: Int in 0..<manifest.count) {
            // Only the first sheet records a start time, so only that sheet is checked against the
            // one-second limit below.
            val loadingStartTime: Long =
                if (i == 0) System.currentTimeMillis() else 0L

            // newBaseURL, set when the manifest came from a generation link, overrides the
            // metadata base URL for every sheet.
            val baseUrl = manifest
                .newBaseURL
                ?: flexiVideoMetadata.baseUrl
            val imageLink = "${baseUrl.removeSuffix("/")}/$hash/$i.webp"
            // A sheet that fails to download is skipped with no emission. If sheet 0 fails, its
            // timing check is skipped too.
            val bitmap: ByteArray =
                getBitmap(imageLink, itgContextInternalResolver) ?: continue
            // Tile size comes from the manifest's "w:h" resolution. A missing or unparseable side
            // falls back to the metadata size divided by the grid, e.g. 1920x1080 over 4 cols and
            // 3 rows gives 480x360. require throws IllegalArgumentException for sizes of 0 or
            // less, which ends the flow.
            val (tileW: Int, tileH: Int) = (manifest.resolution ?: "")
                .split(':', limit = 2)
                .map { it.trim().toIntOrNull() }
                .let { it.getOrNull(0) to it.getOrNull(1) }
                .let { (width, height) ->
                    (width ?: (flexiVideoMetadata.width / cols)) to
                            (height ?: (flexiVideoMetadata.height / rows))
                }
                .also { (width, height) ->
                    require(width > 0 && height > 0) {
                        "computed tile size <= 0 (check gutters/padding/rows/cols)"
                    }
                }

            // Tiles are built row by row; with 480x360 tiles, row 1, column 2 sits at x 960, y
            // 360.
            val bitmapDataList = (0 until rows)
                .flatMap { row ->
                    (0 until cols).map { column ->
                        BitmapDataItem(
                            xTranslation = column * tileW,
                            yTranslation = row * tileH,
                            width = tileW,
                            height = tileH,
                            newFrame = row == 0 && column == 0,
                        )
                    }
                }
                .let {
                    coroutineScope {
                        spritePayload(
                            it,
                            i,
                            count,
                            manifest,
                            this@FlexiFrameResolver,
                            duration,
                            bitmap,
                        )
                    }
                }

            // If the first sheet's download and tile building took over 1000 ms, collection ends
            // with IllegalStateException.
            if (
                i == 0 &&
                System.currentTimeMillis() - loadingStartTime > 1000
            ) {
                throw IllegalStateException()
            }

            // One emission per sheet, carrying all of its tiles in row-major order.
            flowCollector.emit(bitmapDataList)
        }
    }

    private suspend fun prepareManifest(
        videoUrl: String,
        flexiVideoMetadata: FlexiVideoMetadata,
        lastModified: String?,
        itgContextInternalResolver: suspend () -> ITGContextInternal,
        vastErrorLinks: List<String>? = null,
        preCachedManifest: Manifest? = null,
        initiateGenerating: Boolean = true,
    ): Pair<String, Manifest?> {
        // Recreates the cache folder after clearCacheBlocking; the result is ignored, since the
        // folder may already exist.
        cacheDir.mkdir()

        val resolution =
            "${flexiVideoMetadata.width}:${flexiVideoMetadata.height}"
        val host =
            videoUrl.substring(
                videoUrl.indexOf("://") + 3,
                videoUrl.indexOf("/", videoUrl.indexOf("://") + 3),
            )
        val name = videoUrl.substring(videoUrl.lastIndexOf("/") + 1)
        // The parts are joined without separators, so the same inputs always map to the same
        // backend folder. A new lastModified or sheetSize yields a new hash, and so a new
        // manifest.
        val hash =
            md5(
                host +
                        name +
                        resolution +
                        flexiVideoMetadata.fps +
                        (lastModified ?: "") +
                        (flexiVideoMetadata.sheetSize ?: ""),
            )
        val manifestUrl =
            "${flexiVideoMetadata.baseUrl.removeSuffix("/")}/$hash/manifest.json"

        // Lookup order: the manifest passed in, then the in-memory memo, then a network fetch that
        // may trigger generation.
        var resolvedManifest: Manifest? =
            preCachedManifest ?: manifestCache[manifestUrl]
        // generate on demand
            ?: getManifestOrGenIt(
                manifestUrl,
                flexiVideoMetadata,
                lastModified,
                resolution,
                host,
                name,
                videoUrl,
                hash,
                itgContextInternalResolver,
                vastErrorLinks,
                initiateGenerating = initiateGenerating,
            )

        // Logged whether or not a manifest was found.
        ITGLogger.sendLogEvent(
            "Manifest received",
            mapOf(
                "manifest"
                        to resolvedManifest,
            ),
            itgContextInternalResolver,
        )

        // Only found manifests are memoized, so a miss is retried on the next call.
        resolvedManifest?.let { manifestCache[manifestUrl] = it }

        // The hash goes back to callers because frame URLs are built as base/hash/index.webp.
        return hash to resolvedManifest
    }

    /**
     * Splits frame indices into batches, e.g. count 100 with batchSize 30 gives 30, 30, 30, 10. A
     * batchSize of 0 or less makes chunked throw IllegalArgumentException.
     */
    private suspend fun processFrames(
        flowCollector: FlowCollector<List<BitmapItem>>,
        manifest: Manifest,
        flexiVideoMetadata: FlexiVideoMetadata,
        hash: String,
        batchSize: Int,
        itgContextInternalResolver: suspend () -> ITGContextInternal,
    ) {
        Logger.d(javaClass.simpleName, "resolved manifest $manifest")
        val duration: Long = (1000.0 / (manifest.fps ?: flexiVideoMetadata.fps)).roundToLong()
        for ((index: Int, subList: List<Int>) in (0..<manifest.count).chunked(
            batchSize,
        ).withIndex()) {
            // Shared flag that the parallel fetches set when any frame comes back without bytes.
            val hasFrameError = Ref.BooleanRef()
            val loadingStartTime: Long =
                if (index == 0) System.currentTimeMillis() else 0L

            // Waits for every fetch in the batch; if one throws, its siblings are cancelled and
            // the exception propagates.
            val bitmapDataList: List<BitmapItem> = coroutineScope {
                framesPayload(
                    subList,
                    this@FlexiFrameResolver,
                    manifest,
                    flexiVideoMetadata,
                    hash,
                    itgContextInternalResolver,
                    hasFrameError,
                    duration,
                )
            }

            // A missing frame fails the flow only in the first batch; later batches emit items
            // with null bytes.
            if (hasFrameError.element && index == 0) {
                throw IllegalStateException()
            }

            // Lazy, and read only behind the index == 0 test, so the elapsed time is computed only
            // for the first batch, right after its fetches finish.
            val frameLoadDelay by lazy {
                System.currentTimeMillis() - loadingStartTime
            }
            if (index == 0 &&
                frameLoadDelay > 1000
            ) {
                throw IllegalStateException("1st batch loaded in $frameLoadDelay")
            } else if (index == 0) {
                Logger.d("TEST_MC_CDN", "1st batch loading $frameLoadDelay")
            }

            // awaitAll keeps request order, so each emitted batch is in ascending frame order.
            flowCollector.emit(bitmapDataList)
        }
    }

    // One item per tile of sheet i; every tile carries the sheet's bytes, decoded at its first tile.
    private fun spritePayload(
        items: List<BitmapDataItem>,
        i: Int,
        count: Int,
        manifest: Manifest,
        resolver: FlexiFrameResolver,
        duration: Long,
        bitmap: ByteArray,
    ): List<BitmapItem> = items.mapIndexed { tile, item ->
        BitmapItem(duration, i * count + tile, manifest.count * count, bitmap, item)
    }

    // Fetches the batch's frames in parallel; a frame that fails to load keeps no bytes and marks
    // the batch.
    private suspend fun CoroutineScope.framesPayload(
        indices: List<Int>,
        resolver: FlexiFrameResolver,
        manifest: Manifest,
        flexiVideoMetadata: FlexiVideoMetadata,
        hash: String,
        itgContextInternalResolver: suspend () -> ITGContextInternal,
        hasFrameError: Ref.BooleanRef,
        duration: Long,
    ): List<BitmapItem> = indices.map { index ->
        async {
            val baseUrl = manifest.newBaseURL ?: flexiVideoMetadata.baseUrl
            // Fetches on frameDispatcher through getBitmap; null means the frame failed.
            val bytes = resolver.getBitmap("${baseUrl.removeSuffix("/")}/$hash/$index.webp", itgContextInternalResolver)
            // Only ever set to true, so concurrent writers cannot clear another frame's failure.
            if (bytes == null) hasFrameError.element = true
            // count is the manifest's file count, the total used by this path.
            BitmapItem(duration, index, manifest.count, bytes)
        }
    }.awaitAll()

    /**
     * Passes the current scope to preCacheAll, so coroutines it starts belong to the caller's
     * coroutineScope.
     */
    private suspend fun CoroutineScope.preCacheFrames(
        resolver: FlexiFrameResolver,
        flexiVideoMetadata: FlexiVideoMetadata,
        hash: String,
    ) = resolver.preCacheAll(this, flexiVideoMetadata, hash)

    /**
     * Tries the manifest URL once. On a miss, if generation is allowed, it posts a generation
     * request and then polls every second until a manifest parses or the coroutine is cancelled.
     */
    private suspend fun getManifestOrGenIt(
        manifestUrl: String,
        flexiVideoMetadata: FlexiVideoMetadata,
        lastTs: String?,
        resolution: String,
        host: String,
        name: String,
        url: String,
        hash: String,
        itgContextInternalResolver: suspend () -> ITGContextInternal,
        vastErrorLinks: List<String>? = null,
        initiateGenerating: Boolean = true,
    ): Manifest? {
        var manifest: Manifest? = getManifest(manifestUrl, itgContextInternalResolver)

        if (manifest != null || !initiateGenerating) {
            return manifest
        }

        val manifestGenResult = LazySuspend {
            initiateManifestGeneration(
                flexiVideoMetadata,
                lastTs,
                resolution,
                host,
                name,
                url,
                hash,
                flexiVideoMetadata.sheetSize,
                itgContextInternalResolver,
                vastErrorLinks,
            )
        }
        // isInitiated is false only when the request threw. The returned string is treated as the
        // link to the generated manifest; when null, polling falls back to manifestUrl.
        val (isInitiated: Boolean, getManifestLink: String?) = manifestGenResult()
        if (!isInitiated) {
            return manifest
        }
        // poll until the generated manifest becomes available
        while (coroutineContext.isActive && manifest == null) {
            delay(1000)
            // When a link was returned, newBaseURL is derived from it by UrlUtils.baseUrl, so
            // frames are fetched relative to that link rather than the metadata base URL.
            manifest =
                getManifest(getManifestLink ?: manifestUrl, itgContextInternalResolver)
                    ?.copy(
                        newBaseURL = getManifestLink
                            ?.let { with(UrlUtils) { it.baseUrl() } }
                    )
        }

        return manifest
    }

    /**
     * Sends the ITG context as JSON with the GET. Any exception gives null, and a null or empty
     * response body also parses to null in Gson.
     */
    private suspend fun getManifest(
        manifestUrl: String,
        itgContextInternalResolver: suspend () -> ITGContextInternal,
    ): Manifest? = try {
        LibraryModule.gson
            .run {
                this.fromJson(
                    executeGet(
                        manifestUrl,
                        this.toJson(
                            itgContextInternalResolver()
                                .toErrorContextInternalWrapper(),
                        ),
                    ),
                    Manifest::class.java,
                )
            }
    } catch (e: Exception) {
        if (LibraryModule.enableLogs) e.printStackTrace()
        null
    }

    /**
     * Logs the start, then posts the config JSON to the environment's media URL. It returns true
     * with the response body, which may be null, or false with null if anything threw.
     */
    internal suspend fun initiateManifestGeneration(
        flexiVideoMetadata: FlexiVideoMetadata,
        lastTs: String?,
        resolution: String,
        host: String,
        name: String,
        url: String,
        hash: String,
        sheetSize: String?,
        itgContextInternalResolver: suspend () -> ITGContextInternal,
        vastErrorLinks: List<String>? = null,
    ): Pair<Boolean, String?> = try {
        ITGLogger.sendLogEvent(
            "Media conversion initiated",
            mapOf("frames" to flexiVideoMetadata),
            itgContextInternalResolver,
        )

        // An empty lastTs is sent as null, so the backend sees no value rather than an empty
        // string.
        val data: String = LibraryModule.gson
            .toJson(
                ManifestConfig(
                    flexiVideoMetadata.fps,
                    host,
                    name,
                    resolution,
                    url,
                    lastTs?.takeIf { it.isNotEmpty() },
                    hash,
                    sheetSize,
                ),
            )

        true to executePostResponse(
            LibraryModule.environment.mediaURL,
            data,
            mapOf("Content-Type" to "application/json"),
            true,
            itgContextInternalResolver,
            vastErrorLinks,
        )
    } catch (e: Exception) {
        if (LibraryModule.enableLogs) e.printStackTrace()
        false to null
    }

    /**
     * Produces a 32-character lowercase hex digest; each byte is masked to 0..255 and padded, so
     * 0x0A becomes "0a" and -1 becomes "ff".
     */
    private fun md5(s: String): String =
        try {
            val md5: MessageDigest = MessageDigest.getInstance("MD5")
            md5.update(s.toByteArray(Charsets.UTF_8))
            md5.digest().fold("") { str: String, it: Byte ->
                (it.toInt() and 0xFF)
                    .toString(16)
                    .run {
                        if (length < 2) {
                            return@run "0$this"
                        }
                        this
                    }
                    .let { str + it }
            }
        } catch (e: NoSuchAlgorithmException) {
            if (LibraryModule.enableLogs) e.printStackTrace()
            ""
        }

    /**
     * Builds a POST carrying the given headers and the ITG context, then runs it on
     * frameDispatcher via executePostRequest. The body gets no media type of its own, so the
     * Content-Type header from the map is what describes it.
     */
    private suspend fun executePostResponse(
        url: String,
        body: String,
        headers: Map<String, String>,
        useITGToken: Boolean,
        itgContextInternalResolver: suspend () -> ITGContextInternal,
        vastErrorLinks: List<String>? = null,
    ): String? = Request
        .Builder()
        .url(url)
        .post(body.toRequestBody())
        .apply {
            headers.forEach { (key: String, value: String) -> header(key, value) }
        }
        .apply { addITGContext(itgContextInternalResolver) }
        .build()
        .run {
            withContext(LibraryModule.frameDispatcher) {
                executePostRequest(
                    useITGToken,
                    this@run,
                    url,
                    itgContextInternalResolver,
                    vastErrorLinks,
                )
            }
        }

    /**
     * Returns raw image bytes, or null on failure. Callers skip a null sheet or mark the batch as
     * having a missing frame.
     */
    internal suspend fun getBitmap(
        url: String,
        itgContextInternalResolver: suspend () -> ITGContextInternal,
    ): ByteArray? = withContext(LibraryModule.frameDispatcher) {
        fetchBitmapBytes(
            url,
            itgContextInternalResolver,
        )
    }

    internal suspend fun saveBitmap(url: String): String? =
        withContext(LibraryModule.frameDispatcher) {
            val file: File = File(cacheDir, url.replace("/", "_").replace(":", "_"))
            try {
                // An existing file is returned without any network call, so each URL is downloaded
                // at most once per cache lifetime.
                if (file.exists()) {
                    return@withContext file.absolutePath
                }
                if (!NetworkManager.client
                        .newCall(Request.Builder().url(url).build())
                        .execute()
                        .run {
                            if (!isSuccessful) {
                                Logger.d(this@FlexiFrameResolver.javaClass.simpleName, "saveBitmap failed response $url")
                                // The unsuccessful response is closed here; on success, closing
                                // the body's stream through use releases it instead.
                                close()
                                return@run false
                            }
                            file.outputStream().use { output -> body!!.byteStream().use { it.copyTo(output) } }
                            Logger.d(this@FlexiFrameResolver.javaClass.simpleName, "saveBitmap saved ${file.length()}")
                            true
                        }
                ) {
                    return@withContext null
                }

                file.absolutePath
            } catch (e: Exception) {
                if (LibraryModule.enableLogs) e.printStackTrace()
                // A copy cut short leaves no file, so a later call fetches the frame again.
                file.delete()
                null
            }
        }

    /**
     * Attaches the context string, or an empty one when null, runs the request on the IO
     * dispatcher, and turns any exception into null.
     */
    private suspend fun executeGet(url: String, errorContextString: String?): String? = try {
        Request
            .Builder()
            .url(url)
            .addITGContext(errorContextString ?: "")
            .build()
            .run {
                withContext(Dispatchers.IO) { executeRequest(this@run, url) }
            }
    } catch (e: Exception) {
        if (LibraryModule.enableLogs) e.printStackTrace()
        null
    }

}
