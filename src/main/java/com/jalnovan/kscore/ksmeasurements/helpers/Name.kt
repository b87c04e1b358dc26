/*
 * Enumerates event-data field names, grouped by the region comments into common, device, IP, app,
 * user, experiment, property, tech, page view, play, ad, Outbrain and click fields. Constants stay
 * in lower_snake_case, so name() returns each one exactly as written. Renaming a constant changes
 * that string, and inserting one shifts the ordinal of every constant after it.
 */
package com.jalnovan.kscore.ksmeasurements.helpers

// region EVENT DATA
enum class Name {
    // DEFAULT INIT
    undefined,

    // COMMON PARAMETERS
    event_name,
    event_time,
    timezone_offset,
    timezone_name,
    user_id,
    legacy_user_id,
    visit_id,

    // DEVICE
    device_user_agent,
    device_data,
    device_type,
    device_model,
    device_os,
    device_os_version,
    device_screen_resolution,
    device_orientation,
    client_hints,

    // IP
    ip,
    ip_country,
    ip_city,
    is_bot,
    is_vpn,

    // APP
    app_id,
    app_version,

    // USER
    user_create_date,
    account_id,
    product_id,
    vendor_id,
    advertiser_id,

    // INDEXES
    idx_user_id,
    idx_user_segments,

    // EXPERIMENT
    experiment_id,

    // PROPERTIES
    item_id,
    channel_id,
    channel_depth,
    content_type,
    visit_first_event,
    sub_expiration_date,
    tracker_version,

    // TECH
    last_pv_req_id,
    last_ad_req_id,
    response_code,
    response_time,
    endpoint_url,
    payload_data,
    error_message,

    // PAGE VIEW
    is_refreshed,
    page_url,
    referrer_url,
    push_id,
    utm_source,
    utm_medium,
    utm_campaign,
    partner,
    is_blocked_content,
    external_project_id,
    page_font_size,
    click_id,
    is_commercial,
    is_interstitial,
    page_components_state,

    // PLAY
    video_url,
    video_url_token,
    video_length,
    play_time_from_last_event,
    player_container_id,
    player_state,
    action,
    reason,
    position_time,
    original_timestamp,
    speed,
    display_on,
    bitrate,
    bandwidth,
    is_promo,
    sequence_view_num,
    player_index,

    /**
     * id, network, type and sub_type follow the PLAY group without a heading of their own.
     */
    id,
    network,
    type,
    sub_type,

    // AD EVENTS
    ad_id,
    ad_unit_name,
    line_item_id,
    creative_advertiser_id,
    campaign_id,
    creative_id,
    creative_url,
    pod_id,
    pod_index,
    pod_ad_position,
    pod_ads_planned,
    play_duration_till_pod,
    error_code,
    is_ad_refreshed,
    ad_sequence_view_num,
    ad_skip_time,
    ad_serving_frequency,
    ad_duration,

    // OUTBRAIN
    p_component_id,
    p_component_type,
    p_component_location,
    p_component_appearance,
    p_component_child_count,
    ob_key,
    ob_widget_id,
    ob_widget_publisher,

    // CLICK EVENT
    click_type,
    clicked_item_url,
    referring_component,
    teaser_id,

    // PROPERTIES
    component_location,
    teaser_location,
    teaser_picture,
    search_query,
    clicked_channel_id,
    clicked_item_id,
    component_state,

    // [TV] PROPERTIES
    version_id,
    version_type,

    // [COMMON] PROPERTIES
    engagement_type,
    engagement_details
}
// endregion
