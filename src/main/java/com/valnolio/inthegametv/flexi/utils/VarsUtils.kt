/*
 * Removes {vars.…} placeholders whose names hold no braces, quotes, colons or whitespace, when
 * clearing is asked.
 */
package com.valnolio.inthegametv.flexi.utils

internal object VarsUtils {

    fun String.processInvalidVars(clearInvalidVars: Boolean): String {
        if (clearInvalidVars) {
            return this.replace("\\{vars\\.[^}\":\\s]*\\}".toRegex(), "")
        }

        return this
    }
}
