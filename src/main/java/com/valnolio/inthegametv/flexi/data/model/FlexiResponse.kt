package com.valnolio.inthegametv.flexi.data.model

/**
 * A flexi as the live feed carries it: the flexi JSON in [code].
 */
data class FlexiResponse(val code: String)
