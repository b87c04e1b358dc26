/*
 * A predicate that returns true for any FlexiVideoComponent and false for every other component
 * type.
 */
package com.valnolio.inthegametv.flexi

import com.valnolio.inthegametv.flexi.components.base.FlexiBaseComponent
import com.valnolio.inthegametv.flexi.components.video.FlexiVideoComponent

private val hasNotReadyVideoElement: (FlexiBaseComponent<*>) -> Boolean =
    { component ->
        when (component) {
            is FlexiVideoComponent -> true
            else -> false
        }
    }
