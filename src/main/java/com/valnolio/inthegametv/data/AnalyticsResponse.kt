package com.valnolio.inthegametv.data

/**
 * Body of the analytics endpoint's answer; nothing in it is read.
 */
class AnalyticsResponse
