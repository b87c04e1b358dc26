package com.google.android.exoplayer2.core;

public final class R {
  private R() {}

  public static final class attr {
    private attr() {}

    public static final int alpha = 0x7f04003b;

    public static final int font = 0x7f0402df;

    public static final int fontProviderAuthority = 0x7f0402e1;

    public static final int fontProviderCerts = 0x7f0402e2;

    public static final int fontProviderFetchStrategy = 0x7f0402e4;

    public static final int fontProviderFetchTimeout = 0x7f0402e5;

    public static final int fontProviderPackage = 0x7f0402e6;

    public static final int fontProviderQuery = 0x7f0402e7;

    public static final int fontProviderSystemFontFamily = 0x7f0402e8;

    public static final int fontStyle = 0x7f0402e9;

    public static final int fontVariationSettings = 0x7f0402ea;

    public static final int fontWeight = 0x7f0402eb;

    public static final int lStar = 0x7f0403b8;

    public static final int nestedScrollViewStyle = 0x7f0404e6;

    public static final int queryPatterns = 0x7f04056b;

    public static final int shortcutMatchRequired = 0x7f0405dd;

    public static final int ttcIndex = 0x7f04073b;
  }

  public static final class dimen {
    private dimen() {}

    public static final int compat_button_inset_horizontal_material = 0x7f070090;

    public static final int compat_button_inset_vertical_material = 0x7f070091;

    public static final int compat_button_padding_horizontal_material = 0x7f070092;

    public static final int compat_button_padding_vertical_material = 0x7f070093;

    public static final int compat_control_corner_material = 0x7f070094;

    public static final int compat_notification_large_icon_max_height = 0x7f070095;

    public static final int compat_notification_large_icon_max_width = 0x7f070096;

    public static final int notification_action_icon_size = 0x7f070555;

    public static final int notification_action_text_size = 0x7f070556;

    public static final int notification_big_circle_margin = 0x7f070557;

    public static final int notification_content_margin_start = 0x7f070558;

    public static final int notification_large_icon_height = 0x7f070559;

    public static final int notification_large_icon_width = 0x7f07055a;

    public static final int notification_main_column_padding_top = 0x7f07055b;

    public static final int notification_media_narrow_margin = 0x7f07055c;

    public static final int notification_right_icon_size = 0x7f07055d;

    public static final int notification_right_side_padding_top = 0x7f07055e;

    public static final int notification_small_icon_background_padding = 0x7f07055f;

    public static final int notification_small_icon_size_as_large = 0x7f070560;

    public static final int notification_subtext_size = 0x7f070561;

    public static final int notification_top_pad = 0x7f070562;

    public static final int notification_top_pad_large_text = 0x7f070563;
  }

  public static final class string {
    private string() {}

    public static final int exo_download_completed = 0x7f1500da;

    public static final int exo_download_description = 0x7f1500db;

    public static final int exo_download_downloading = 0x7f1500dc;

    public static final int exo_download_failed = 0x7f1500dd;

    public static final int exo_download_notification_channel_name = 0x7f1500de;

    public static final int exo_download_paused = 0x7f1500df;

    public static final int exo_download_paused_for_network = 0x7f1500e0;

    public static final int exo_download_paused_for_wifi = 0x7f1500e1;

    public static final int exo_download_removing = 0x7f1500e2;

    public static final int status_bar_notification_info_overflow = 0x7f150290;
  }

  public static final class styleable {
    private styleable() {}

    public static final int[] Capability = {0x7f04056b, 0x7f0405dd};

    public static final int Capability_queryPatterns = 0;

    public static final int Capability_shortcutMatchRequired = 1;

    public static final int[] ColorStateListItem = {0x10101a5, 0x101031f, 0x1010647, 0x7f04003b, 0x7f0403b8};

    public static final int ColorStateListItem_alpha = 3;

    public static final int ColorStateListItem_android_alpha = 1;

    public static final int ColorStateListItem_android_color = 0;

    public static final int ColorStateListItem_android_lStar = 2;

    public static final int ColorStateListItem_lStar = 4;

    public static final int[] FontFamily = {0x7f0402e1, 0x7f0402e2, 0x7f0402e3, 0x7f0402e4, 0x7f0402e5,
        0x7f0402e6, 0x7f0402e7, 0x7f0402e8};

    public static final int FontFamilyFont_android_font = 0;

    public static final int FontFamilyFont_android_fontStyle = 2;

    public static final int FontFamilyFont_android_fontVariationSettings = 4;

    public static final int FontFamilyFont_android_fontWeight = 1;

    public static final int FontFamilyFont_android_ttcIndex = 3;

    public static final int[] FontFamilyFont = {0x1010532, 0x1010533, 0x101053f, 0x101056f, 0x1010570, 0x7f0402df,
        0x7f0402e9, 0x7f0402ea, 0x7f0402eb, 0x7f04073b};

    public static final int FontFamilyFont_font = 5;

    public static final int FontFamilyFont_fontStyle = 6;

    public static final int FontFamilyFont_fontVariationSettings = 7;

    public static final int FontFamilyFont_fontWeight = 8;

    public static final int FontFamilyFont_ttcIndex = 9;

    public static final int FontFamily_fontProviderAuthority = 0;

    public static final int FontFamily_fontProviderCerts = 1;

    public static final int FontFamily_fontProviderFallbackQuery = 2;

    public static final int FontFamily_fontProviderFetchStrategy = 3;

    public static final int FontFamily_fontProviderFetchTimeout = 4;

    public static final int FontFamily_fontProviderPackage = 5;

    public static final int FontFamily_fontProviderQuery = 6;

    public static final int FontFamily_fontProviderSystemFontFamily = 7;

    public static final int[] GradientColor = {0x101019d, 0x101019e, 0x10101a1, 0x10101a2, 0x10101a3, 0x10101a4,
        0x1010201, 0x101020b, 0x1010510, 0x1010511, 0x1010512, 0x1010513};

    public static final int[] GradientColorItem = {0x10101a5, 0x1010514};

    public static final int GradientColorItem_android_color = 0;

    public static final int GradientColorItem_android_offset = 1;

    public static final int GradientColor_android_centerColor = 7;

    public static final int GradientColor_android_centerX = 3;

    public static final int GradientColor_android_centerY = 4;

    public static final int GradientColor_android_endColor = 1;

    public static final int GradientColor_android_endX = 10;

    public static final int GradientColor_android_endY = 11;

    public static final int GradientColor_android_gradientRadius = 5;

    public static final int GradientColor_android_startColor = 0;

    public static final int GradientColor_android_startX = 8;

    public static final int GradientColor_android_startY = 9;

    public static final int GradientColor_android_tileMode = 6;

    public static final int GradientColor_android_type = 2;
  }

  public static final class style {
    private style() {}

    public static final int TextAppearance_Compat_Notification = 0x7f160254;

    public static final int TextAppearance_Compat_Notification_Info = 0x7f160255;

    public static final int TextAppearance_Compat_Notification_Line2 = 0x7f160257;

    public static final int TextAppearance_Compat_Notification_Time = 0x7f16025a;

    public static final int TextAppearance_Compat_Notification_Title = 0x7f16025c;

    public static final int Widget_Compat_NotificationActionContainer = 0x7f160442;

    public static final int Widget_Compat_NotificationActionText = 0x7f160443;
  }

  public static final class integer {
    private integer() {}

    public static final int status_bar_notification_info_maxnum = 0x7f0c0074;
  }

  public static final class layout {
    private layout() {}

    public static final int custom_dialog = 0x7f0e0045;

    public static final int notification_action = 0x7f0e0127;

    public static final int notification_action_tombstone = 0x7f0e0128;

    public static final int notification_template_custom_big = 0x7f0e013c;

    public static final int notification_template_icon_group = 0x7f0e013d;

    public static final int notification_template_part_chronometer = 0x7f0e0141;

    public static final int notification_template_part_time = 0x7f0e0142;
  }

  public static final class drawable {
    private drawable() {}

    public static final int notification_action_background = 0x7f080365;

    public static final int notification_bg = 0x7f080366;

    public static final int notification_bg_low = 0x7f080367;

    public static final int notification_bg_low_normal = 0x7f080368;

    public static final int notification_bg_low_pressed = 0x7f080369;

    public static final int notification_bg_normal = 0x7f08036a;

    public static final int notification_bg_normal_pressed = 0x7f08036b;

    public static final int notification_icon_background = 0x7f08036c;

    public static final int notification_template_icon_bg = 0x7f08036e;

    public static final int notification_template_icon_low_bg = 0x7f08036f;

    public static final int notification_tile_bg = 0x7f080370;

    public static final int notify_panel_notification_icon_bg = 0x7f080371;
  }

  public static final class id {
    private id() {}

    public static final int accessibility_action_clickable_span = 0x7f0b0017;

    public static final int accessibility_custom_action_0 = 0x7f0b0018;

    public static final int accessibility_custom_action_1 = 0x7f0b0019;

    public static final int accessibility_custom_action_10 = 0x7f0b001a;

    public static final int accessibility_custom_action_11 = 0x7f0b001b;

    public static final int accessibility_custom_action_12 = 0x7f0b001c;

    public static final int accessibility_custom_action_13 = 0x7f0b001d;

    public static final int accessibility_custom_action_14 = 0x7f0b001e;

    public static final int accessibility_custom_action_15 = 0x7f0b001f;

    public static final int accessibility_custom_action_16 = 0x7f0b0020;

    public static final int accessibility_custom_action_17 = 0x7f0b0021;

    public static final int accessibility_custom_action_18 = 0x7f0b0022;

    public static final int accessibility_custom_action_19 = 0x7f0b0023;

    public static final int accessibility_custom_action_2 = 0x7f0b0024;

    public static final int accessibility_custom_action_20 = 0x7f0b0025;

    public static final int accessibility_custom_action_21 = 0x7f0b0026;

    public static final int accessibility_custom_action_22 = 0x7f0b0027;

    public static final int accessibility_custom_action_23 = 0x7f0b0028;

    public static final int accessibility_custom_action_24 = 0x7f0b0029;

    public static final int accessibility_custom_action_25 = 0x7f0b002a;

    public static final int accessibility_custom_action_26 = 0x7f0b002b;

    public static final int accessibility_custom_action_27 = 0x7f0b002c;

    public static final int accessibility_custom_action_28 = 0x7f0b002d;

    public static final int accessibility_custom_action_29 = 0x7f0b002e;

    public static final int accessibility_custom_action_3 = 0x7f0b002f;

    public static final int accessibility_custom_action_30 = 0x7f0b0030;

    public static final int accessibility_custom_action_31 = 0x7f0b0031;

    public static final int accessibility_custom_action_4 = 0x7f0b0032;

    public static final int accessibility_custom_action_5 = 0x7f0b0033;

    public static final int accessibility_custom_action_6 = 0x7f0b0034;

    public static final int accessibility_custom_action_7 = 0x7f0b0035;

    public static final int accessibility_custom_action_8 = 0x7f0b0036;

    public static final int accessibility_custom_action_9 = 0x7f0b0037;

    public static final int action_container = 0x7f0b0045;

    public static final int action_divider = 0x7f0b0048;

    public static final int action_image = 0x7f0b004d;

    public static final int action_text = 0x7f0b005a;

    public static final int actions = 0x7f0b005c;

    public static final int async = 0x7f0b008c;

    public static final int blocking = 0x7f0b00b0;

    public static final int chronometer = 0x7f0b0111;

    public static final int dialog_button = 0x7f0b017c;

    public static final int forever = 0x7f0b021a;

    public static final int icon = 0x7f0b0268;

    public static final int icon_group = 0x7f0b026c;

    public static final int info = 0x7f0b0282;

    public static final int italic = 0x7f0b029a;

    public static final int line1 = 0x7f0b02d1;

    public static final int line3 = 0x7f0b02d2;

    public static final int normal = 0x7f0b03b2;

    public static final int notification_background = 0x7f0b03b8;

    public static final int notification_main_column = 0x7f0b03b9;

    public static final int notification_main_column_container = 0x7f0b03ba;

    public static final int right_icon = 0x7f0b044d;

    public static final int right_side = 0x7f0b044e;

    public static final int tag_accessibility_actions = 0x7f0b04f3;

    public static final int tag_accessibility_clickable_spans = 0x7f0b04f4;

    public static final int tag_accessibility_heading = 0x7f0b04f5;

    public static final int tag_accessibility_pane_title = 0x7f0b04f6;

    public static final int tag_on_apply_window_listener = 0x7f0b04f9;

    public static final int tag_on_receive_content_listener = 0x7f0b04fa;

    public static final int tag_on_receive_content_mime_types = 0x7f0b04fb;

    public static final int tag_screen_reader_focusable = 0x7f0b04fc;

    public static final int tag_state_description = 0x7f0b04fd;

    public static final int tag_transition_group = 0x7f0b04ff;

    public static final int tag_unhandled_key_event_manager = 0x7f0b0500;

    public static final int tag_unhandled_key_listeners = 0x7f0b0501;

    public static final int tag_window_insets_animation_callback = 0x7f0b0502;

    public static final int text = 0x7f0b0531;

    public static final int text2 = 0x7f0b0533;

    public static final int time = 0x7f0b054e;

    public static final int title = 0x7f0b0550;

    public static final int view_tree_lifecycle_owner = 0x7f0b05a7;
  }

  public static final class color {
    private color() {}

    public static final int androidx_core_ripple_material_light = 0x7f06001b;

    public static final int androidx_core_secondary_text_default_material_light = 0x7f06001c;

    public static final int notification_action_color_filter = 0x7f06045f;

    public static final int notification_icon_bg_color = 0x7f060460;
  }
}
