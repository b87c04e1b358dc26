/*
 * Holds an ad slot's width and height; isFluid defaults to false.
 */
package com.galvavio.mobile.ui.lobby.models.ui

data class AdSizeUi(
    val width: Int,
    val height: Int,
    val isFluid: Boolean = false
)
