package com.valnolio.inthegametv

/** The kind of content the overlay presents to the host. */
enum class ITGContent {
    FLEXI
}
