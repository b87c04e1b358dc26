/*
 * Holds one Flexi together with the container and screen sizes it is laid out for, playback flags,
 * a coroutine scope for actions and player-position estimators. The derived lists are recomputed
 * from flexi.flexiModel each time they are read, so they follow any change to the model. build()
 * prepares the flexi for the stored sizes, verifyConfiguration() tells whether new sizes still
 * match that layout, and dispose() cancels the action scope.
 */
package com.valnolio.inthegametv.flexi

import com.valnolio.inthegametv.di.LibraryModule
import com.valnolio.inthegametv.domain.model.AndroidMemorySpecs
import com.valnolio.inthegametv.domain.model.InteractionMetadata
import com.valnolio.inthegametv.error.ITGLogger
import com.valnolio.inthegametv.flexi.domain.model.Flexi
import com.valnolio.inthegametv.flexi.domain.model.FlexiBackground
import com.valnolio.inthegametv.flexi.domain.model.FlexiElement
import com.valnolio.inthegametv.flexi.domain.model.FlexiElementType
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.cancel

class FlexiMainComponent {
    data class FlexiPresentation(
        val flexi: Flexi,

        val interactionMetadata: InteractionMetadata?,

        // Screen configuration
        val containerWidth: Int,
        val containerHeight: Int,
        val screenWidth: Int,
        val screenHeight: Int,
        val schedulingType: String?,
        var isInterruptible: Boolean = true,
        var closeByTimer: Boolean = true,
        var actionScope: CoroutineScope? = CoroutineScope(LibraryModule.mainITGDispatcher),
        var closable: Boolean = false,


        var isAdBreak: Boolean = false,
        var skipAd: () -> Boolean = { false },

        val estimatePlayerPosition: suspend () -> Long,
        val estimateRelativePosition: suspend () -> Long,
        var completedEventSent: Boolean = false,

        val androidMemorySpecs: AndroidMemorySpecs = AndroidMemorySpecs.DEFAULT
    ) {
        // Each read returns a new lambda, and each call of it builds a fresh context from the
        // current flexi, metadata and estimators.
        val itgContextInternal: () -> ITGLogger.ITGContextInternal
            get() = {
                ITGLogger.ITGContextInternal(flexi.id, flexi.name, interactionMetadata, flexi.type, estimatePlayerPosition, estimateRelativePosition)
            }

        val completeLinks: List<String> get() {
            return flexi.flexiModel.general?.analytics?.completeAsList ?: listOf()
        }

        val noShowLinks: List<String> get() {
            return flexi.flexiModel.general?.analytics?.noShowAsList ?: listOf()
        }

        val vastErrorLinks: List<String> get() {
            return flexi.flexiModel.general?.analytics?.errorAsList ?: listOf()
        }

        // Keeps video elements whose useMCVideo() is true and whose isOneFpsMC is false.
        val mc: List<FlexiElement> get() {
            return flexi.flexiModel.elements.filter {
                it.type == FlexiElementType.VIDEO && it.useMCVideo() && !it.isOneFpsMC
            }
        }

        // Same filter as mc without the useMCVideo() check, so every element in mc is also in
        // mcForced.
        val mcForced: List<FlexiElement> get() {
            return flexi.flexiModel.elements.filter {
                it.type == FlexiElementType.VIDEO && !it.isOneFpsMC
            }
        }

        val mcGifs: List<FlexiElement> get() {
            return flexi.flexiModel.elements.filter {
                it.type == FlexiElementType.IMAGE && it.useMC()
            }
        }

        val mcBGGifs: List<FlexiBackground> get() {
            return flexi.flexiModel.elements.map {
                // Frames are passed to useMC only for BUTTON elements and are null for the rest;
                // each element adds up to three backgrounds: base, focused and unfocused.
                val frames = if (it.type == FlexiElementType.BUTTON) it.frames else null
                listOfNotNull(
                    it.designs?.background?.takeIf { bg -> bg.useMC(frames) },
                    it.designs?.focused?.background?.takeIf { fd -> fd.useMC(frames) },
                    it.designs?.unfocused?.background?.takeIf { ud -> ud.useMC(frames) }
                )
            }.flatten()
        }

        fun verifyConfiguration(
            containerWidth: Int,
            containerHeight: Int,
            screenWidth: Int,
            screenHeight: Int
        ): Boolean {
            // All four sizes must match exactly, so a change in any one of them returns false.
            return containerWidth == this.containerWidth &&
                    containerHeight == this.containerHeight &&
                    screenWidth == this.screenWidth &&
                    screenHeight == this.screenHeight
        }

        fun waitOnReady(): Boolean {
            // A missing timeout defaults to 30 and gives true; a timeout of 0 or below gives
            // false.
            return (flexi.flexiModel.general?.timeout ?: 30L) > 0
        }

        // Returns the same instance so it can be chained after construction.
        fun build(): FlexiPresentation {
            flexi.prepare(containerWidth, containerHeight, screenWidth, screenHeight)
            return this
        }

        // Cancels coroutines launched in actionScope; a null scope makes this do nothing.
        fun dispose() = actionScope?.cancel()
    }

}
