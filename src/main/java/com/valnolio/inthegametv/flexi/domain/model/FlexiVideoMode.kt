/*
 * Names the two video sizing modes a flexi can request: FIT and FILL.
 */
package com.valnolio.inthegametv.flexi.domain.model

enum class FlexiVideoMode {
    FIT,
    FILL
}
