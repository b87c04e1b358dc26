/*
 * Results of loadSchema: no saved schema, a matching version, or a differing version.
 */
package com.jalnovan.kscore

enum class SchemaStatus {
    none,
    success,
    version_update
}
