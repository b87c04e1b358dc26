/*
 * Holds an author's display name and image as a Theme.
 */
package com.jalnovan.kscore.feed.model

import com.jalnovan.kscore.theme.Theme

data class Author(
    val name: String = "",
    val image: Theme = Theme()
)
