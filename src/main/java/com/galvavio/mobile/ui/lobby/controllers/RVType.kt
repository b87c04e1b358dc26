package com.galvavio.mobile.ui.lobby.controllers

/**
 * Kinds of RecyclerView content.
 */
enum class RVType {
    /**
     * RecyclerView for displaying Shorts content.
     */
    SHORTS,

    /**
     * RecyclerView for displaying Special Projects content.
     */
    SPECIAL_PROJECTS,
}
