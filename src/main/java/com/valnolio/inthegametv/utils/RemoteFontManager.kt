/*
 * Downloads font files into the app cache and applies them to TextViews once they are ready. A
 * shared state flow maps each font path to a FontFamily whose state is LOADING, ERROR or LOADED.
 * loadFont writes these states, and applyFontWhenReady waits on that map until its path is LOADED
 * before setting the typeface. prepareFonts replaces the known font list and prepareAddFonts
 * appends to it; both clear the state map first and start downloads on a background scope.
 * applyFont(FlexiFont) looks fonts up by family name in that list, so a prepare call must come
 * first for it to find anything.
 */
package com.valnolio.inthegametv.utils

import android.content.Context
import android.graphics.Typeface
import android.widget.TextView
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import com.valnolio.inthegametv.data.Font
import com.valnolio.inthegametv.di.LibraryModule
import com.valnolio.inthegametv.di.NetworkManager
import com.valnolio.inthegametv.flexi.domain.model.FlexiFont
import java.io.File
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.mapNotNull
import kotlinx.coroutines.flow.take
import kotlinx.coroutines.flow.takeWhile
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import okhttp3.Request
import okio.buffer
import okio.sink

internal object RemoteFontManager {

    private const val TAG = "RemoteFontManager"

    /**
     * Set only by prepareFonts and read only by the FlexiFont overload of applyFont;
     * prepareAddFonts leaves it unchanged.
     */
    private val fontsBaseUrl = MutableStateFlow<String?>(null)
    /**
     * Known font descriptions, matched by Font.name against FlexiFont.family.
     */
    private val fontsDesign = MutableStateFlow<List<Font>>(emptyList())
    /**
     * Keyed by Font.path, and written only through updateFont, which replaces the whole map.
     */
    private val fonts = MutableStateFlow<Map<String, FontFamily>>(emptyMap())

    /**
     * Not tied to any lifecycle, so downloads launched here keep running regardless of the caller.
     */
    private val loadFontScope = CoroutineScope(Dispatchers.IO)

    data class FontFamily(val path: String, val state: FontState)

    sealed class FontState {
        object LOADING : FontState()
        object ERROR : FontState()
        data class LOADED(val localPath: String) : FontState()
    }

    // Suspends while any known font is still loading
    internal suspend fun awaitFonts() {
        // The value is true while any entry is LOADING, and takeWhile ends at the first false, so
        // an empty map or one with no loading entries returns at once.
        fonts.map { map -> map.values.any { it.state is FontState.LOADING } }
            .takeWhile { loading -> loading }
            .collect()
    }

    internal suspend fun prepareAddFonts(context: Context, fonts: List<Font>, baseUrl: String? = null) = withContext(LibraryModule.mainITGDispatcher) {
        // This drops the states of earlier fonts while fontsDesign keeps them; only fontsToAdd get
        // new entries below, and the map is cleared even when nothing is added.
        this@RemoteFontManager.fonts.value = emptyMap()
        val newFonts = this@RemoteFontManager.fontsDesign.value.toMutableList()
        // Skipping names already present means repeating the same list starts no second download.
        val fontsToAdd = fonts.filter {
            !it.isInvalid && newFonts.none { existingFont -> existingFont.name == it.name }
        }
        if (fontsToAdd.isEmpty()) return@withContext
        newFonts.addAll(fontsToAdd)
        Logger.d(TAG, "prepareAddFonts fonts=$fonts, all fonts=$newFonts")
        this@RemoteFontManager.fontsDesign.value = newFonts
        fontsToAdd.forEach {
            // The LOADING entry is written before the launch, so awaitFonts called right after
            // this returns already waits for it.
            addDummyFont(it)
            loadFontScope.launch(LibraryModule.mainITGDispatcher) {
                context.loadFont(it, baseUrl)
            }
        }
    }

    private fun addDummyFont(font: Font) {
        updateFont(font.path ?: "", FontFamily(font.path ?: "", FontState.LOADING))
    }

    internal fun prepareFonts(context: Context, fonts: List<Font>, baseUrl: String? = null) {
        this@RemoteFontManager.fonts.value = emptyMap()
        // Filtering and state writes happen inside the launch, so awaitFonts called right after
        // prepareFonts can see the cleared map and return before any LOADING entry exists.
        loadFontScope.launch(LibraryModule.mainITGDispatcher) {
            Logger.d(TAG, "prepareFonts fonts=$fonts")
            val fontsToLoad = fonts.filter { !it.isInvalid }
            // An all-invalid list leaves the previous fontsDesign and base URL in place.
            if (fontsToLoad.isEmpty()) return@launch
            this@RemoteFontManager.fontsDesign.value = fontsToLoad
            this@RemoteFontManager.fontsBaseUrl.value = baseUrl
            fontsToLoad.forEach { font ->
                context.loadFont(font, baseUrl)
            }
        }
    }

    internal suspend fun TextView.applyFont(flexiFont: FlexiFont) {
        // This is null when no prepare call registered that family, and the overload below then
        // only logs.
        val font = fontsDesign.value.firstOrNull { it.name == flexiFont.family }
        applyFont(font, fontsBaseUrl.value)
    }

    internal suspend fun List<TextView?>.applyFont(lifecycleOwner: LifecycleOwner, font: Font?, baseUrl: String? = null) =
        runSuspendIfMainThreadIsHealthy {
            // Each non-null view starts its own lifecycle-bound coroutine through the next
            // overload.
            this@applyFont.filterNotNull().forEach { view ->
                view.applyFont(lifecycleOwner, font, baseUrl)
            }
        }

    internal fun TextView.applyFont(lifecycleOwner: LifecycleOwner, font: Font?, baseUrl: String? = null) {
        lifecycleOwner.lifecycleScope.launch {
            // The block restarts each time the owner re-enters CREATED and is cancelled when it
            // drops below, so a pending wait ends with the owner.
            lifecycleOwner.lifecycle.repeatOnLifecycle(Lifecycle.State.CREATED) {
                this@applyFont.applyFont(font, baseUrl)
            }
        }
    }

    internal suspend fun TextView.applyFont(font: Font?, baseUrl: String? = null) = withContext(LibraryModule.mainITGDispatcher) {
        if (font == null || font.isInvalid || font.path == null) {
            Logger.v(TAG, "applyFont $font $baseUrl is invalid")
            return@withContext
        }
        coroutineScope {
            Logger.v(TAG, "applyFont $font")
            // A LOADING or LOADED entry skips the download, while a missing or ERROR entry starts
            // one and suspends until it finishes.
            if (!hasFont(font)) {
                this@applyFont.context.loadFont(font, baseUrl)
            }
            // This waits until the entry is LOADED, and keeps waiting while it stays ERROR, until
            // the caller is cancelled.
            this@applyFont.applyFontWhenReady(font.path)
        }
    }

    private suspend fun TextView.applyFontWhenReady(fontFamilyPath: String) {
        Logger.v(TAG, "applyFontWhenReady $fontFamilyPath")
        // take(1) applies the typeface once, from the first LOADED value, then stops collecting.
        fonts.mapNotNull {
            (it[fontFamilyPath]?.state as? FontState.LOADED)?.localPath
        }.take(1).collect { localPath ->
            try {
                Logger.v(TAG, "applyFontWhenReady ${this@applyFontWhenReady.text} $fontFamilyPath $localPath")
                runSuspendIfMainThreadIsHealthy {
                    this@applyFontWhenReady.typeface = Typeface.createFromFile(File(localPath))
                }
            } catch (nsee: RuntimeException) {
                if (LibraryModule.enableLogs) nsee.printStackTrace()
            }
        }

    }

    private suspend fun Context.loadFont(font: Font, baseUrl: String? = null) {
        Logger.v(TAG, "loadFont $font")
        val file = font.path
        Logger.v(TAG, "loadFont file $file")
            file ?: return
        val fontFamily = FontFamily(file, FontState.LOADING)
        // LOADING is written before the cache check, so even a cache hit moves through LOADING to
        // LOADED.
        updateFont(file, fontFamily)
        val fontLocalFile = File(cacheDir, font.pathToSave).path

        // Any existing file at this path counts as a finished download; size and content are not
        // checked.
        if(File(cacheDir, font.pathToSave).exists()) {
            updateFont(file, fontFamily.copy(state = FontState.LOADED(fontLocalFile)))
            Logger.v(TAG, "loadFont $file loaded local copy $fontLocalFile")
            return
        }
        //try to load font
        val loaded = loadFontInternal(font, fontLocalFile, baseUrl)
        Logger.v(TAG, "loadFont $file is loaded $loaded")
        // ERROR makes hasFont report the font as absent, so the next applyFont retries the
        // download.
        val state =  if (loaded) FontState.LOADED(fontLocalFile) else FontState.ERROR
        updateFont(file, fontFamily.copy(state = state))
    }

    private fun updateFont(fontFamilyPath: String, fontEntry: FontFamily) {
        // A new map must be assigned to publish the change, and StateFlow compares by equality, so
        // writing an identical entry emits nothing.
        val map = fonts.value.toMutableMap()
        map[fontFamilyPath] = fontEntry
        fonts.value = map
        Logger.v(TAG, "updateFont $fontFamilyPath entry $fontEntry")
    }

    private fun hasFont(font: Font): Boolean {
        val path = font.path ?: return false
        // This is true for LOADING or LOADED, false for ERROR or no entry.
        return fonts.value[path]?.let { it.state != FontState.ERROR } ?: false
    }

    private suspend fun loadFontInternal(font: Font, fontLocalPath: String, baseUrl: String? = null): Boolean = withContext(Dispatchers.IO) {
        Logger.v(TAG, "loadFontInternal $font $fontLocalPath")
        try {
            val request = Request.Builder()
                .url(prepareFontUrl(font.path ?: "", baseUrl))
                .build()
            Logger.v(TAG, "loadFontInternal request [$request]")
            NetworkManager.client.newCall(request).execute().use { response ->
                response.body?.takeIf { response.isSuccessful }?.source()?.let {
                    Logger.v(TAG, "loadFontInternal loaded, saving to $fontLocalPath")
                    val sink = File(fontLocalPath).sink().buffer()
                    sink.use { s -> s.writeAll(it) }
                    response.body?.close()
                    return@withContext true
                } ?: run {
                    Logger.v(TAG, "loadFontInternal error ${response.code}")
                }
            }
        } catch (e: Exception) {
            if(LibraryModule.enableLogs) e.printStackTrace()
            // The partial file is removed so loadFont's existence check doesn't take it for a
            // finished download.
            File(fontLocalPath).delete()
        }
        return@withContext false
    }

    private fun prepareFontUrl(fontPath: String, baseUrl: String? = null): String {
        if (UrlUtils.isAbsoluteURL(fontPath)) return fontPath
        // For example, baseUrl "base/" and fontPath "f.ttf" give "base/f.ttf", and a null baseUrl
        // yields fontPath alone; only a trailing backslash is stripped.
        return baseUrl?.removeSuffix("\\").orEmpty() + fontPath
    }
}
