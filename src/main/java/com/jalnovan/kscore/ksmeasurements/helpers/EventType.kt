/*
 * Event categories; each constant's name() is its lowercase identifier as written.
 */
package com.jalnovan.kscore.ksmeasurements.helpers

enum class EventType {
    undefined,
    common_parameters,
    page_view,
    play,
    ads,
    outbrain,
    click,
    scroll,
    halt,
    tab,
    popup,
    swipe,
    navigation,
    engagement,
    error
}
