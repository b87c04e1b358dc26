/*
 * Tags a flexi event with its ad type and ad id; FLEXI_V1 is the only type.
 */
package com.valnolio.inthegametv.flexi.components.base

enum class FlexiAdType {
    FLEXI_V1
}

data class FlexiEventAdType(val adType: FlexiAdType, val adId: String)
