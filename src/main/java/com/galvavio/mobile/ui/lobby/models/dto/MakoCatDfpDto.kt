/*
 * Carries an iu string, a custParams map whose values may be null, and a preload flag.
 */
package com.galvavio.mobile.ui.lobby.models.dto

data class MakoCatDfpDto(
    val iu : String?,
    val custParams : Map<String,String?>?,
    val preload : Boolean?,
)
