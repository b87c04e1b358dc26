/*
 * The two states a reaction can hold: none or like.
 */
package com.jalnovan.kscore.helpers

enum class Reaction {
    none,
    like
}
