/*
 * Maps each kind of data read from a VAST ad response to one or more XPath expressions, held in
 * xPaths. Every path starts at the first Ad element of the response. Where a kind lists both a
 * Wrapper path and an InLine path, its value can come from either ad form.
 */
package com.valnolio.inthegametv.flexi.domain.model

enum class AutomaticVast(val xPaths: List<String>) {

    /**
     * Error URLs can sit under a Wrapper ad or an InLine ad, so both locations are listed.
     */
    ERROR(
        listOf(
            "VAST/Ad[1]/Wrapper/Error",
            "VAST/Ad[1]/InLine/Error",
        )
    ),
    /**
     * Creative[Linear][1] selects the first Creative that has a Linear child, so a companion or
     * non-linear creative placed before it is skipped.
     */
    DURATION(
        listOf(
            "VAST/Ad[1]/InLine/Creatives/Creative[Linear][1]/Linear/Duration",
        )
    ),
    /**
     * Matches every MediaFile of that linear creative, whatever its format.
     */
    VALUE_ALL(
        listOf(
            "VAST/Ad[1]/InLine/Creatives/Creative[Linear][1]/Linear/MediaFiles/MediaFile",
        )
    ),
    /**
     * Narrows VALUE_ALL to the first MediaFile whose text contains '.mp4'; a response that offers
     * only other formats matches nothing here.
     */
    VALUE(
        listOf(
            "VAST/Ad[1]/InLine/Creatives/Creative[Linear][1]/Linear/MediaFiles/MediaFile[contains(.,'.mp4')][1]",
        )
    ),
    CLICK_THROUGH(
        listOf(
            "VAST/Ad[1]/InLine/Creatives/Creative[Linear][1]/Linear/VideoClicks/ClickThrough",
        )
    ),
    ANALYTICS_IMPRESSION(
        listOf(
            "VAST/Ad[1]/Wrapper/Impression",
            "VAST/Ad[1]/InLine/Impression",
        )
    ),
    /**
     * Covers both creativeView and start tracking events, each under Wrapper and InLine, which
     * gives four paths.
     */
    ANALYTICS_START(
        listOf(
            "VAST/Ad[1]/Wrapper/Creatives/Creative[Linear][1]/Linear/TrackingEvents/Tracking[@event='creativeView']",
            "VAST/Ad[1]/InLine/Creatives/Creative[Linear][1]/Linear/TrackingEvents/Tracking[@event='creativeView']",
            "VAST/Ad[1]/Wrapper/Creatives/Creative[Linear][1]/Linear/TrackingEvents/Tracking[@event='start']",
            "VAST/Ad[1]/InLine/Creatives/Creative[Linear][1]/Linear/TrackingEvents/Tracking[@event='start']",
        )
    ),
    /**
     * Drops creativeView and adds start events from NonLinearAds creatives, so non-linear
     * creatives also match.
     */
    ANALYTICS_START_VAST_FLEXI(
        listOf(
            "VAST/Ad[1]/Wrapper/Creatives/Creative[Linear][1]/Linear/TrackingEvents/Tracking[@event='start']",
            "VAST/Ad[1]/InLine/Creatives/Creative[Linear][1]/Linear/TrackingEvents/Tracking[@event='start']",
            "VAST/Ad[1]/Wrapper/Creatives/Creative[NonLinearAds][1]/NonLinearAds/TrackingEvents/Tracking[@event='start']",
            "VAST/Ad[1]/InLine/Creatives/Creative[NonLinearAds][1]/NonLinearAds/TrackingEvents/Tracking[@event='start']",
        )
    ),
    ANALYTICS_MIDPOINT(
        listOf(
            "VAST/Ad[1]/Wrapper/Creatives/Creative[Linear][1]/Linear/TrackingEvents/Tracking[@event='midpoint']",
            "VAST/Ad[1]/InLine/Creatives/Creative[Linear][1]/Linear/TrackingEvents/Tracking[@event='midpoint']",
        )
    ),
    ANALYTICS_COMPLETE(
        listOf(
            "VAST/Ad[1]/Wrapper/Creatives/Creative[Linear][1]/Linear/TrackingEvents/Tracking[@event='complete']",
            "VAST/Ad[1]/InLine/Creatives/Creative[Linear][1]/Linear/TrackingEvents/Tracking[@event='complete']",
        )
    ),
    ANALYTICS_THIRD_QUARTILE(
        listOf(
            "VAST/Ad[1]/Wrapper/Creatives/Creative[Linear][1]/Linear/TrackingEvents/Tracking[@event='thirdQuartile']",
            "VAST/Ad[1]/InLine/Creatives/Creative[Linear][1]/Linear/TrackingEvents/Tracking[@event='thirdQuartile']",
        )
    ),
    ANALYTICS_FIRST_QUARTILE(
        listOf(
            "VAST/Ad[1]/Wrapper/Creatives/Creative[Linear][1]/Linear/TrackingEvents/Tracking[@event='firstQuartile']",
            "VAST/Ad[1]/InLine/Creatives/Creative[Linear][1]/Linear/TrackingEvents/Tracking[@event='firstQuartile']",
        )
    ),
}
