package com.jalnovan.kscore.ksplayer.helpers

/**
 * Where a link opens. NONE is the default and the fallback for unknown names.
 */
enum class OpenInType {
    NONE
}
