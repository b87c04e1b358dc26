/*
 * Holds logger preference values, each nullable, so callers must handle absent fields.
 */
package com.valnolio.inthegametv.domain.model

data class LoggerPrefsConfig(
    val uploadVAST: Boolean?,
    val show: Boolean?,
    val send: Boolean?,
    val level: List<Int>?,
    val users: List<String>?
)
