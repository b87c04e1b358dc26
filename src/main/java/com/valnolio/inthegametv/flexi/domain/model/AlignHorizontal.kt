/*
 * Three horizontal placement values: left edge, center, or right edge.
 */
package com.valnolio.inthegametv.flexi.domain.model

enum class AlignHorizontal {
    LEFT,
    CENTER,
    RIGHT
}
