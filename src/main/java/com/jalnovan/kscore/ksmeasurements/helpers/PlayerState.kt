/*
 * Player display states, from teaser and cast through full screen, picture-in-picture, browser and
 * mini.
 */
package com.jalnovan.kscore.ksmeasurements.helpers

enum class PlayerState {
    undefined,
    teaser,
    cast,
    full_screen,
    picture_in_picture,
    browser,
    mini
}
