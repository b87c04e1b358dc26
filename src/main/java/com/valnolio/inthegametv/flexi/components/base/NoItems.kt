/*
 * Gives every component a fixed empty string, with no lookup.
 */
package com.valnolio.inthegametv.flexi.components.base

val FlexiBaseComponent<*>.noItems: String
    get() = ""
