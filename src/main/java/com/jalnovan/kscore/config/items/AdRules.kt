/*
 * Pairs one AdRule for vod with one for live, both defaulting to AdRule().
 */
package com.jalnovan.kscore.config.items

data class AdRules(
        val vod: AdRule = AdRule(),
        val live: AdRule = AdRule())
