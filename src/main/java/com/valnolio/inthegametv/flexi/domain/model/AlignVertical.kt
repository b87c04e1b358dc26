/*
 * Three vertical placement values: top edge, center, or bottom edge.
 */
package com.valnolio.inthegametv.flexi.domain.model

enum class AlignVertical {
    TOP,
    CENTER,
    BOTTOM
}
