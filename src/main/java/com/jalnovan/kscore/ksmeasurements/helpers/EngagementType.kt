/*
 * Engagement categories, named in lowercase so name() returns them unchanged.
 */
package com.jalnovan.kscore.ksmeasurements.helpers

enum class EngagementType {
    share,
    feelings,
    comment,
    print,
    contact,
    interaction
}
