/*
 * Loads Google Mobile Ads banners for a list of lobby items and hands each resulting AdView to the
 * owners attached to that item's slot. loadBatch bumps a batch counter, destroys leftover
 * in-flight views and the records of dropped items, then startLoad sends one request per item.
 * Load callbacks are posted to mainHandler and must pass acceptResult, which drops results from
 * older batches or after destroy. records, attachedSlots and inFlightViews are plain
 * unsynchronized collections that the callbacks touch only through mainHandler. firstSlotDeferred
 * lets awaitFirstBannerReady suspend until the first item's load either succeeds or fails.
 */
package com.galvavio.mobile.ui.lobby.models.ads

import android.os.Handler
import android.os.Looper
import android.util.Log
import android.view.View
import com.galvavio.mobile.ui.helpers.Utils
import com.galvavio.mobile.ui.lobby.models.ui.BannerAdUi
import com.google.android.libraries.ads.mobile.sdk.banner.AdSize
import com.google.android.libraries.ads.mobile.sdk.banner.AdView
import com.google.android.libraries.ads.mobile.sdk.banner.BannerAd
import com.google.android.libraries.ads.mobile.sdk.banner.BannerAdRequest
import com.google.android.libraries.ads.mobile.sdk.common.AdLoadCallback
import com.google.android.libraries.ads.mobile.sdk.common.LoadAdError
import com.jalnovan.kscore.KsCoreManager
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.withTimeoutOrNull
import org.json.JSONObject
import java.util.UUID
import kotlin.time.Duration.Companion.milliseconds

/**
 * Self-contained banner loader. Owns the [AdView] instances; each `AdView`
 * lives for the lifetime of its slot record.
 *
 * Lifecycle:
 *  - `loadBatch(items, friendlyUrl, custParams, makoPage)` — cancels in-flight loads from a
 *    previous batch and starts fresh ones for new items.
 *  - `attach(owner, itemId, onStateChanged)` / `detach(owner)` — consumers register here.
 *    The callback fires with the current `AdView` (or null on failure). On attach, it fires
 *    synchronously with whatever the slot already holds.
 *  - `awaitFirstBannerReady(timeoutMs)` — waits for the first banner of the current batch.
 *  - `destroy()` — tears down every live `AdView`.
 *
 * State machine per item: LOADING → LOADED (with cached `AdView`)
 *                                  → FAILED  (no `AdView`)
 */
class BannerAdManager(context: android.content.Context) {

    /**
     * Delay before destroying a replaced AdView once consumers have been handed the new one, so
     * they have time to swap views before the old one is torn down.
     */
    private val AD_REPLACEMENT_GRACE_MS = 350L
    enum class Status {
        LOADING,
        LOADED,
        FAILED
    }

    /**
     * Owners are keys in attachedSlots, so attaching the same owner again replaces its earlier
     * slot.
     */
    private data class AttachedSlot(val itemId: String, val onStateChanged: (AdView?) -> Unit)
    /**
     * batchId ties a record to the loadBatch call that wrote it, and acceptResult checks it
     * against currentBatchId. adView is null for FAILED; during LOADING it holds the previous
     * batch's view, if there was one.
     */
    internal data class BannerRecord(val batchId: Long, val status: Status, val adView: AdView?)
    private val TAG = "BannerAdManager"
    private val appContext: android.content.Context = context.applicationContext
    internal val mainHandler = Handler(Looper.getMainLooper())
    internal val records: MutableMap<String, BannerRecord> = mutableMapOf()
    private val attachedSlots: MutableMap<Any, AttachedSlot> = mutableMapOf()
    /**
     * Holds views whose load has started but whose result hasn't been accepted yet; acceptResult
     * removes a view on its first callback, so any later callback for that view is rejected.
     */
    private val inFlightViews: MutableSet<AdView> = mutableSetOf()

    internal var adDomoReportManager: AdDomoReportManagerV1? = null
    private var onUpcomingAd: ((JSONObject) -> Unit)? = null
    /**
     * Only the load outcome of this item completes firstSlotDeferred.
     */
    internal var firstSlotId: String? = null
    private var currentBatchId: Long = 0
    private var destroyed: Boolean = false
    /**
     * Starts out completed, so awaitFirstBannerReady returns at once before any batch is loaded.
     */
    internal var firstSlotDeferred: CompletableDeferred<Unit> = CompletableDeferred<Unit>().also { it.complete(Unit) }

    fun initReporting(reportManager: AdDomoReportManagerV1, onUpcomingAd: (JSONObject) -> Unit) {
        this.adDomoReportManager = reportManager
        this.onUpcomingAd = onUpcomingAd
    }

    /** Load a fresh batch. Cancels in-flight loads from the prior batch (per-AdView). */
    fun loadBatch(
        items: List<BannerAdUi>,
        friendlyUrl: String,
        custParams: Map<String, String?>?,
        makoPage: String,
    ) {
        if (destroyed) return
        // Completing the old deferred before replacing it releases callers still awaiting the
        // previous batch.
        firstSlotDeferred.complete(Unit)
        firstSlotDeferred = CompletableDeferred()
        firstSlotId = items.firstOrNull()?.id
        // After batches 1 and 2, a late batch-1 callback carries batchId 1, which differs from 2,
        // so acceptResult destroys its view and ignores it.
        currentBatchId += 1
        val batchId = currentBatchId
        val newSlotIds = items.map {
            it.id
        }.toSet()
        // Prior in-flight views are destroyed and forgotten; if their callbacks still arrive, the
        // views are missing from inFlightViews and the results are dropped.
        val previousInFlight = inFlightViews.toList()
        inFlightViews.clear()
        previousInFlight.forEach {
            it.destroy()
        }
        // Items missing from the new batch lose their record and cached view, and their owners get
        // null. Items that remain keep their record, so startLoad can reuse the view.
        val removed = records.keys - newSlotIds
        removed.forEach { id ->
            val r = records.remove(id)
            r?.adView?.destroy()
            notifyAttached(id, null)
        }
        // With no items nothing will ever complete the new deferred, so it is completed here.
        if (items.isEmpty()) {
            firstSlotDeferred.complete(Unit)
            return
        }
        items.forEach { item ->
            startLoad(batchId, item, friendlyUrl, custParams, makoPage)
        }
    }

    /**
     * Yields null on timeout and Unit otherwise. The deferred is read once, so a later loadBatch
     * that replaces it still releases this waiter by completing the old one.
     */
    suspend fun awaitFirstBannerReady(timeoutMs: Long = 3000) = withTimeoutOrNull(timeoutMs.milliseconds) {
        val deferred = firstSlotDeferred
        deferred.await()
    }

    /**
     * Attach a slot consumer.
     *  - `onStateChanged(adView)` is invoked whenever the slot's `AdView` becomes available
     *    or fails to load. On attach with a slot that already holds an `AdView`, fires synchronously.
     */
    fun attach(
        owner: Any,
        itemId: String,
        onStateChanged: (AdView?) -> Unit,
    ) {
        if (destroyed) return
        attachedSlots[owner] = AttachedSlot(itemId, onStateChanged)
        // With no record the callback fires only later, through notifyAttached.
        val current = records[itemId] ?: return
        when (current.status) {
            // For LOADING the view is the one kept from the previous batch; when it is null,
            // nothing fires until the load finishes.
            Status.LOADED, Status.LOADING -> current.adView?.let {
                onStateChanged(it)
            }

            Status.FAILED -> onStateChanged(null)
        }
    }

    fun detach(owner: Any) {
        attachedSlots.remove(owner)
    }

    /**
     * Drops every consumer but leaves records and loads in place.
     */
    fun detachAll() {
        attachedSlots.clear()
    }

    private fun startLoad(
        batchId: Long,
        item: BannerAdUi,
        friendlyUrl: String,
        custParams: Map<String, String?>?,
        makoPage: String,
    ) {
        // Every size is sent with the request, and onAdLoaded logs the size that was served.
        val adSizes = listOf(
            AdSize.MEDIUM_RECTANGLE, // 300x250
            AdSize(336, 280),
            AdSize(300, 250), // 300x250
            AdSize.FLUID, // fluid
            AdSize.BANNER, // 320x50
        )
        // A view from the previous batch stays on screen while the new request loads.
        val existing = records[item.id]
        val reusableAdView = existing?.adView
        // A blank ad unit fails at once, with no request, and the reused view is destroyed because
        // no record refers to it any more.
        if (item.iu.isBlank()) {
            records[item.id] = BannerRecord(batchId, Status.FAILED, null)
            if (item.id == firstSlotId) {
                firstSlotDeferred.complete(Unit)
            }
            notifyAttached(item.id, null)
            reusableAdView?.destroy()
            return
        }
        // While loading, consumers keep or receive the old view, so the slot doesn't go blank.
        records[item.id] = BannerRecord(batchId, Status.LOADING, reusableAdView)
        notifyAttached(item.id, reusableAdView)
        reportUpcoming(item.iu)

        // A fresh view for every load; the old one is replaced only after this one's result is
        // accepted.
        val adView = AdView(appContext)
        adView.setLayerType(View.LAYER_TYPE_HARDWARE, null)
        inFlightViews.add(adView)
        Log.d(TAG, "load started batch=$batchId slot=${item.id} iu=${item.iu}")
        // The random id is sent as custom targeting and passed to the report, which links the
        // request to its report.
        val adId = UUID.randomUUID().toString()
        val domoAdBase = getBaseDomoAd(item.iu)
        val dfp = DFP(item.iu, JSONObject().apply {
            custParams?.forEach {
                put(it.key, it.value)
            }
        }, makoPage)
        val request = BannerAdRequest.Builder(item.iu, adSizes)
            .putCustomTargeting("ad_id", adId)
        Utils.setDfpCustParams(request, dfp)
        // If building the content URL throws, the request is still sent without it.
        try {
            request.setContentUrl(Utils.getDesktopUrl(friendlyUrl))
        } catch (_: Exception) {
            // no-op
        }
        val built = request.build()
        Log.d(
            TAG,
            "REQUEST loadAd iu=${item.iu} adId=$adId batch=$batchId sizes=$adSizes makoPage=$makoPage custParams=${dfp.custParamsJson}",
        )
        adView.loadAd(
            built, object : AdLoadCallback<BannerAd> {
                override fun onAdLoaded(bannerAd: BannerAd) {
                    Log.d(
                        TAG,
                        "onAdLoaded iu=${item.iu} adId=$adId batch=$batchId adSize=${bannerAd.adSize} responseId=${bannerAd.responseInfo?.responseId}",
                    )
                    // Posting keeps record and callback changes on the main thread, in line with
                    // the other methods.
                    mainHandler.post {
                        // On false, acceptResult has already destroyed this view.
                        if (!acceptResult(batchId, item.id, adView)) return@post
                        adView.setLayerType(View.LAYER_TYPE_HARDWARE, null)
                        if (item.id == firstSlotId) {
                            firstSlotDeferred.complete(Unit)
                        }
                        val previousAdView = records[item.id]?.adView
                        records[item.id] = BannerRecord(batchId, Status.LOADED, adView)
                        adDomoReportManager?.report(
                            AdType.BANNER,
                            domoAdBase,
                            bannerAd.responseInfo,
                            item.iu,
                            adId,
                        )
                        val hadSubscribers = notifyAttached(item.id, adView)

                        // The identity check guards against destroying the view just stored. When
                        // consumers got the new view, the old one is destroyed after the grace
                        // delay; otherwise it is destroyed at once.
                        if (previousAdView !== adView) {
                            if (hadSubscribers && previousAdView != null) {
                                mainHandler.postDelayed({ previousAdView.destroy() }, AD_REPLACEMENT_GRACE_MS)
                            } else {
                                previousAdView?.destroy()
                            }
                        }
                    }
                }

                override fun onAdFailedToLoad(error: LoadAdError) {
                    Log.d(
                        TAG,
                        "onAdFailedToLoad iu=${item.iu} adId=$adId batch=$batchId code=${error.code} message=${error.message}",
                    )
                    mainHandler.post {
                        if (!acceptResult(batchId, item.id, adView)) return@post
                        if (item.id == firstSlotId) {
                            firstSlotDeferred.complete(Unit)
                        }
                        // On failure the previous view is dropped and consumers get null, so the
                        // slot empties instead of keeping the old ad.
                        val previousAdView = records[item.id]?.adView
                        records[item.id] = BannerRecord(batchId, Status.FAILED, null)
                        adDomoReportManager?.report(
                            AdType.BANNER,
                            domoAdBase,
                            error.responseInfo,
                            item.iu,
                            adId,
                            error.message,
                            error.code.toString(),
                        )
                        notifyAttached(item.id, null)
                        previousAdView?.destroy()
                    }
                }
            },
        )
    }

    internal fun acceptResult(
        batchId: Long,
        itemId: String,
        adView: AdView,
    ): Boolean {
        // Removal runs before the other checks, so a view is accepted at most once. For example, a
        // batch-3 result with currentBatchId 3 and a batch-3 record is accepted; if a later
        // loadBatch removed the item's record, the result fails and its view is destroyed.
        val removed = inFlightViews.remove(adView)
        val isCurrent = !destroyed && removed && batchId == currentBatchId && records[itemId]?.batchId == batchId
        if (!isCurrent) {
            adView.destroy()
        }
        return isCurrent
    }

    internal fun notifyAttached(itemId: String, adView: AdView?): Boolean {
        // Several owners may attach the same item, and each receives the same view; the return
        // value tells callers whether anyone received it.
        val matches = attachedSlots.values.filter { it.itemId == itemId }
        matches.forEach {
            it.onStateChanged(adView)
        }
        return matches.isNotEmpty()
    }

    fun destroy() {
        if (destroyed) return
        // Once set, loadBatch and attach return early, and acceptResult rejects every pending
        // callback.
        destroyed = true
        // Collecting into a set destroys each view only once, even if it sits in both collections.
        records.values.mapNotNullTo(mutableSetOf()) { it.adView }.apply {
            addAll(inFlightViews)
        }.forEach { it.destroy() }
        records.clear()
        inFlightViews.clear()
        attachedSlots.clear()
        adDomoReportManager = null
        onUpcomingAd = null
    }

    private fun reportUpcoming(iu: String) {
        // Only ad units not starting with "https" trigger the upcoming-ad callback.
        if (!iu.startsWith("https")) {
            onUpcomingAd?.invoke(getBaseDomoAd(iu))
        }
    }

    private fun getBaseDomoAd(iu: String): JSONObject {
        // Uses the part of iu after its last '/' and parses the result's string form, so each call
        // returns a new JSONObject.
        val fabricatedAdType = KsCoreManager.getFabricatedAdType(Utils.getLastSubstringAfterChar(iu, '/'))
        return JSONObject(fabricatedAdType.toString())
    }
}
