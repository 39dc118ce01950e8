package androidx.core;

public final class R {
    private R() {
    }

    public static final class color {
        public static final int notification_action_color_filter = 2131034316;
        public static final int notification_icon_bg_color = 2131034317;
        public static final int ripple_material_light = 2131034335;
        public static final int secondary_text_default_material_light = 2131034339;

        private color() {
        }
    }

    public static final class id {
        public static final int action_container = 2131296275;
        public static final int action_divider = 2131296277;
        public static final int action_image = 2131296278;
        public static final int action_text = 2131296286;
        public static final int actions = 2131296287;
        public static final int async = 2131296317;
        public static final int blocking = 2131296327;
        public static final int chronometer = 2131296442;
        public static final int forever = 2131296591;
        public static final int icon = 2131296624;
        public static final int icon_group = 2131296625;
        public static final int info = 2131296738;
        public static final int italic = 2131296741;
        public static final int line1 = 2131296968;
        public static final int line3 = 2131296969;
        public static final int normal = 2131297010;
        public static final int notification_background = 2131297011;
        public static final int notification_main_column = 2131297012;
        public static final int notification_main_column_container = 2131297013;
        public static final int right_icon = 2131297092;
        public static final int right_side = 2131297093;
        public static final int tag_transition_group = 2131297225;
        public static final int tag_unhandled_key_event_manager = 2131297226;
        public static final int tag_unhandled_key_listeners = 2131297227;
        public static final int text = 2131297229;
        public static final int text2 = 2131297230;
        public static final int time = 2131297303;
        public static final int title = 2131297304;

        private id() {
        }
    }

    public static final class layout {
        public static final int notification_action = 2131493072;
        public static final int notification_action_tombstone = 2131493073;
        public static final int notification_template_custom_big = 2131493080;
        public static final int notification_template_icon_group = 2131493081;
        public static final int notification_template_part_chronometer = 2131493085;
        public static final int notification_template_part_time = 2131493086;

        private layout() {
        }
    }

    public static final class dimen {
        public static final int compat_button_inset_horizontal_material = 2131099766;
        public static final int compat_button_inset_vertical_material = 2131099767;
        public static final int compat_button_padding_horizontal_material = 2131099768;
        public static final int compat_button_padding_vertical_material = 2131099769;
        public static final int compat_control_corner_material = 2131099770;
        public static final int compat_notification_large_icon_max_height = 2131099771;
        public static final int compat_notification_large_icon_max_width = 2131099772;
        public static final int notification_action_icon_size = 2131099901;
        public static final int notification_action_text_size = 2131099902;
        public static final int notification_big_circle_margin = 2131099903;
        public static final int notification_content_margin_start = 2131099904;
        public static final int notification_large_icon_height = 2131099905;
        public static final int notification_large_icon_width = 2131099906;
        public static final int notification_main_column_padding_top = 2131099907;
        public static final int notification_media_narrow_margin = 2131099908;
        public static final int notification_right_icon_size = 2131099909;
        public static final int notification_right_side_padding_top = 2131099910;
        public static final int notification_small_icon_background_padding = 2131099911;
        public static final int notification_small_icon_size_as_large = 2131099912;
        public static final int notification_subtext_size = 2131099913;
        public static final int notification_top_pad = 2131099915;
        public static final int notification_top_pad_large_text = 2131099916;

        private dimen() {
        }
    }

    public static final class integer {
        public static final int status_bar_notification_info_maxnum = 2131361811;

        private integer() {
        }
    }

    public static final class string {
        public static final int status_bar_notification_info_overflow = 2131755723;

        private string() {
        }
    }

    public static final class style {
        public static final int TextAppearance_Compat_Notification = 2131820848;
        public static final int TextAppearance_Compat_Notification_Info = 2131820849;
        public static final int TextAppearance_Compat_Notification_Line2 = 2131820851;
        public static final int TextAppearance_Compat_Notification_Time = 2131820854;
        public static final int TextAppearance_Compat_Notification_Title = 2131820856;
        public static final int Widget_Compat_NotificationActionContainer = 2131821023;
        public static final int Widget_Compat_NotificationActionText = 2131821024;

        private style() {
        }
    }

    public static final class styleable {
        public static final int[] ColorStateListItem = {16843173, 16843551, R.attr.alpha};
        public static final int ColorStateListItem_alpha = 2;
        public static final int ColorStateListItem_android_alpha = 1;
        public static final int ColorStateListItem_android_color = 0;
        public static final int[] FontFamily = {R.attr.fontProviderAuthority, R.attr.fontProviderCerts, R.attr.fontProviderFetchStrategy, R.attr.fontProviderFetchTimeout, R.attr.fontProviderPackage, R.attr.fontProviderQuery};
        public static final int[] FontFamilyFont = {16844082, 16844083, 16844095, 16844143, 16844144, R.attr.font, R.attr.fontStyle, R.attr.fontVariationSettings, R.attr.fontWeight, R.attr.ttcIndex};
        public static final int FontFamilyFont_android_font = 0;
        public static final int FontFamilyFont_android_fontStyle = 2;
        public static final int FontFamilyFont_android_fontVariationSettings = 4;
        public static final int FontFamilyFont_android_fontWeight = 1;
        public static final int FontFamilyFont_android_ttcIndex = 3;
        public static final int FontFamilyFont_font = 5;
        public static final int FontFamilyFont_fontStyle = 6;
        public static final int FontFamilyFont_fontVariationSettings = 7;
        public static final int FontFamilyFont_fontWeight = 8;
        public static final int FontFamilyFont_ttcIndex = 9;
        public static final int FontFamily_fontProviderAuthority = 0;
        public static final int FontFamily_fontProviderCerts = 1;
        public static final int FontFamily_fontProviderFetchStrategy = 2;
        public static final int FontFamily_fontProviderFetchTimeout = 3;
        public static final int FontFamily_fontProviderPackage = 4;
        public static final int FontFamily_fontProviderQuery = 5;
        public static final int[] GradientColor = {16843165, 16843166, 16843169, 16843170, 16843171, 16843172, 16843265, 16843275, 16844048, 16844049, 16844050, 16844051};
        public static final int GradientColorItem_android_color = 0;
        public static final int GradientColorItem_android_offset = 1;
        public static final int[] GradientColorItem = {16843173, 16844052};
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

        private styleable() {
        }
    }

    public static final class attr {
        public static final int alpha = 2130903079;
        public static final int font = 2130903298;
        public static final int fontProviderAuthority = 2130903300;
        public static final int fontProviderCerts = 2130903301;
        public static final int fontProviderFetchStrategy = 2130903302;
        public static final int fontProviderFetchTimeout = 2130903303;
        public static final int fontProviderPackage = 2130903304;
        public static final int fontProviderQuery = 2130903305;
        public static final int fontStyle = 2130903306;
        public static final int fontVariationSettings = 2130903307;
        public static final int fontWeight = 2130903308;
        public static final int ttcIndex = 2130903639;

        private attr() {
        }
    }

    public static final class drawable {
        public static final int notification_action_background = 2131165547;
        public static final int notification_bg = 2131165548;
        public static final int notification_bg_low = 2131165549;
        public static final int notification_bg_low_normal = 2131165550;
        public static final int notification_bg_low_pressed = 2131165551;
        public static final int notification_bg_normal = 2131165552;
        public static final int notification_bg_normal_pressed = 2131165553;
        public static final int notification_icon_background = 2131165555;
        public static final int notification_template_icon_bg = 2131165556;
        public static final int notification_template_icon_low_bg = 2131165557;
        public static final int notification_tile_bg = 2131165558;
        public static final int notify_panel_notification_icon_bg = 2131165559;

        private drawable() {
        }
    }
}
