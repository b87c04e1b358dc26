/*
 * Lists engagement detail values in lower_snake_case, so name() yields each string exactly as
 * written; renaming a constant changes that string, and reordering changes ordinals.
 */
package com.jalnovan.kscore.ksmeasurements.helpers

enum class EngagementDetails {
    loved,
    not_loved,
    whatsapp,
    facebook,
    notification_on,
    notification_off,
    red_spot_on,
    red_spot_off,
    hfc_on,
    hfc_off,
    default_font,
    big_font,
    small_font,
    red_mail,
    contact_us,
    general,
    whatsapp_contact,
    rate_us,
    open_sticky_player,
    close_sticky_player,
    x_sticky_player,
    sticky_player_off,
    sticky_player_on,
    allow_push_notifications,
    deny_push_notifications,
    like,
    undo_like,
    double_tap_like
}
