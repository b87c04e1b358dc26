/*
 * Holds footer color settings, each read from a JSON object when the class is constructed.
 */
package com.galvavio.mobile.ui.configs.models

import org.json.JSONObject

class Footer(objectJson: JSONObject) {
    /**
     * A missing key gives an empty string instead of null or an exception.
     */
    var backgroundColor: String = objectJson.optString("backgroundColor", "")
    var selectedColor: String = objectJson.optString("selectedColor", "")
    var itemColor: String = objectJson.optString("itemColor", "")
    var textColor: String = objectJson.optString("textColor", "")
}
