/*
 * Optional in and out animation settings: a name, time, fade flag and delay for each direction,
 * any of which may be null.
 */
package com.valnolio.inthegametv.flexi.domain.model

interface IFlexiAnimation {
    val animationIn: String?
    val animationInTime: Double?
    val animationOut: String?
    val animationOutTime: Double?
    val animationInFade: Boolean?
    val animationOutFade: Boolean?
    val animationInDelay: Double?
    val animationOutDelay: Double?
}
