/*
 * Describes a font by name and path; it counts as invalid only when both are null or empty.
 */
package com.valnolio.inthegametv.data

import android.os.Parcelable
import kotlinx.parcelize.IgnoredOnParcel
import kotlinx.parcelize.Parcelize

@Parcelize
data class Font(
    val name: String?,
    val path: String?
) : Parcelable {
    val isInvalid: Boolean get() = name.isNullOrEmpty() && path.isNullOrEmpty()

    /**
     * Derived from path and excluded from the parcel; fonts/a.ttf becomes fonts#a.ttf, and a null
     * path gives an empty string.
     */
    @IgnoredOnParcel
    val pathToSave: String
        get() = path?.replace("/", "#") ?: ""
}
