package com.valnolio.inthegametv.flexi

import com.valnolio.inthegametv.di.LibraryModule
import com.valnolio.inthegametv.domain.model.AndroidMemorySpecs
import com.valnolio.inthegametv.flexi.domain.model.FlexiElementType
import com.valnolio.inthegametv.flexi.utils.FlexiMemoryRequirements
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.withContext

class FlexiController {

    // Collects the memory needs of a presentation: MC manifest sizes are fetched in parallel and summed.
    private suspend fun CoroutineScope.buildMemoryRequirements(
        presentation: FlexiMainComponent.FlexiPresentation,
        mcMultiplicatorValue: Double,
        forceMC: Boolean = false
    ): FlexiMemoryRequirements {
        // With forceMC the mcForced list replaces mc, and GIF manifests are always added. Each
        // manifest is processed in its own async child, so one failure fails the whole sum. Empty
        // lists give 0.
        val mcSize = (if (forceMC) presentation.mcForced else presentation.mc)
            .plus(presentation.mcGifs)
            .plus(presentation.mcBGGifs)
            .map { async { processMCManifest(it, presentation) } }
            .awaitAll()
            .sum()

        val imagesCount = presentation.flexi.flexiModel.elements.count {
            it.type == FlexiElementType.IMAGE && !it.useMC()
        }

        // Backgrounds that are not rendered through MC, counted once each
        val backgroundsCount = presentation.flexi.flexiModel.elements.map { element ->
            listOfNotNull(
                if (element.designs?.background?.useMC() == true) null
                else element.designs?.background,
                if (element.designs?.focused?.background?.useMC() == true) null
                else element.designs?.focused?.background,
                if (element.designs?.unfocused?.background?.useMC() == true) null
                else element.designs?.unfocused?.background
            )
        }.flatten().distinct().size

        val imagesTotal = imagesCount + backgroundsCount

        // Fonts are counted by distinct path, so one file shared by several entries counts once. A
        // missing font list gives 0.
        val fontsCount = presentation.flexi.flexiModel.fonts?.map { it.path }?.distinct()?.size ?: 0

        val hasMCAnimations = presentation.flexi.flexiModel.elements.any {
            // MC videos at one frame per second do not count as animations, while any MC GIF does.
            it.type == FlexiElementType.VIDEO && (forceMC || it.useMCVideo()) && !it.isOneFpsMC()
        } || presentation.mcGifs.isNotEmpty() || presentation.mcBGGifs.isNotEmpty()

        // When MC is forced, no non-MC video is reported.
        val hasNonMCVideo = !forceMC && presentation.flexi.flexiModel.elements.any {
            it.type == FlexiElementType.VIDEO && !it.useMCVideo()
        }

        return FlexiMemoryRequirements(
            imagesTotal,
            fontsCount,
            mcSize.toDouble(),
            hasMCAnimations,
            hasNonMCVideo,
            mcMultiplicatorValue
        )
    }

    // Any failure during the check is treated as not enough memory.
    internal suspend fun isEnoughMemory(
        presentation: FlexiMainComponent.FlexiPresentation,
        androidMemorySpecs: AndroidMemorySpecs,
        reason: String,
        forceMC: Boolean = false
    ): Boolean = try {
        coroutineScope {
            // The manifest work runs as children of this IO scope, and a failure in any of them is
            // rethrown here and caught below.
            withContext(Dispatchers.IO) {
                val memoryRequirements = buildMemoryRequirements(presentation, -1.0, forceMC)
                memoryRequirements.isSatisfiedBy(androidMemorySpecs)
            }
        }
    } catch (e: Exception) {
        if (LibraryModule.enableLogs) {
            e.printStackTrace()
        }
        // CancellationException is also an Exception, so cancelling the caller returns false
        // instead of propagating.
        false
    }

}
