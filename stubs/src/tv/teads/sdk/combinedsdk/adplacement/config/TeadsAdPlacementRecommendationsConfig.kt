// Stand-in for the Teads combined SDK's recommendations placement config (the SDK is not served
// here): the article the recommendations are for, the widget and its index on the page.
package tv.teads.sdk.combinedsdk.adplacement.config

import android.net.Uri

class TeadsAdPlacementRecommendationsConfig(
    val articleUrl: Uri,
    val widgetId: String,
    val widgetIndex: Int
)
