/*
 * Three positions: none, description or button, named in lowercase.
 */
package com.jalnovan.kscore.feed.model

enum class Place {
    none,
    description,
    button
}
