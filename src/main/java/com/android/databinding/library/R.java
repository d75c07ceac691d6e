package com.android.databinding.library;

public final class R {

    private R() {
    }

    public static final class attr {

        private attr() {
        }

        public static final int font = 2130903273;
        public static final int fontProviderAuthority = 2130903275;
        public static final int fontProviderCerts = 2130903276;
        public static final int fontProviderFetchStrategy = 2130903277;
        public static final int fontProviderFetchTimeout = 2130903278;
        public static final int fontProviderPackage = 2130903279;
        public static final int fontProviderQuery = 2130903280;
        public static final int fontStyle = 2130903281;
        public static final int fontWeight = 2130903283;
    }

    public static final class bool {

        private bool() {
        }

        public static final int abc_action_bar_embed_tabs = 2130968576;
    }

    public static final class color {

        private color() {
        }

        public static final int notification_action_color_filter = 2131034258;
        public static final int notification_icon_bg_color = 2131034259;
        public static final int ripple_material_light = 2131034270;
        public static final int secondary_text_default_material_light = 2131034272;
    }

    public static final class dimen {

        private dimen() {
        }

        public static final int compat_button_inset_horizontal_material = 2131099742;
        public static final int compat_button_inset_vertical_material = 2131099743;
        public static final int compat_button_padding_horizontal_material = 2131099744;
        public static final int compat_button_padding_vertical_material = 2131099745;
        public static final int compat_control_corner_material = 2131099746;
        public static final int notification_action_icon_size = 2131099856;
        public static final int notification_action_text_size = 2131099857;
        public static final int notification_big_circle_margin = 2131099858;
        public static final int notification_content_margin_start = 2131099859;
        public static final int notification_large_icon_height = 2131099860;
        public static final int notification_large_icon_width = 2131099861;
        public static final int notification_main_column_padding_top = 2131099862;
        public static final int notification_media_narrow_margin = 2131099863;
        public static final int notification_right_icon_size = 2131099864;
        public static final int notification_right_side_padding_top = 2131099865;
        public static final int notification_small_icon_background_padding = 2131099866;
        public static final int notification_small_icon_size_as_large = 2131099867;
        public static final int notification_subtext_size = 2131099868;
        public static final int notification_top_pad = 2131099869;
        public static final int notification_top_pad_large_text = 2131099870;
    }

    public static final class drawable {

        private drawable() {
        }

        public static final int notification_action_background = 2131165433;
        public static final int notification_bg = 2131165434;
        public static final int notification_bg_low = 2131165435;
        public static final int notification_bg_low_normal = 2131165436;
        public static final int notification_bg_low_pressed = 2131165437;
        public static final int notification_bg_normal = 2131165438;
        public static final int notification_bg_normal_pressed = 2131165439;
        public static final int notification_icon_background = 2131165440;
        public static final int notification_template_icon_bg = 2131165441;
        public static final int notification_template_icon_low_bg = 2131165442;
        public static final int notification_tile_bg = 2131165443;
        public static final int notify_panel_notification_icon_bg = 2131165444;
    }

    public static final class id {

        private id() {
        }

        public static final int action_container = 2131230735;
        public static final int action_divider = 2131230737;
        public static final int action_image = 2131230738;
        public static final int action_text = 2131230744;
        public static final int actions = 2131230745;
        public static final int async = 2131230759;
        public static final int blocking = 2131230769;
        public static final int chronometer = 2131230795;
        public static final int dataBinding = 2131230825;
        public static final int forever = 2131230868;
        public static final int icon = 2131230882;
        public static final int icon_group = 2131230883;
        public static final int info = 2131230902;
        public static final int italic = 2131230906;
        public static final int line1 = 2131230936;
        public static final int line3 = 2131230937;
        public static final int normal = 2131230963;
        public static final int notification_background = 2131230964;
        public static final int notification_main_column = 2131230965;
        public static final int notification_main_column_container = 2131230966;
        public static final int right_icon = 2131231001;
        public static final int right_side = 2131231002;
        public static final int text = 2131231064;
        public static final int text2 = 2131231066;
        public static final int time = 2131231076;
        public static final int title = 2131231077;
    }

    public static final class integer {

        private integer() {
        }

        public static final int status_bar_notification_info_maxnum = 2131296271;
    }

    public static final class layout {

        private layout() {
        }

        public static final int notification_action = 2131427416;
        public static final int notification_action_tombstone = 2131427417;
        public static final int notification_template_custom_big = 2131427424;
        public static final int notification_template_icon_group = 2131427425;
        public static final int notification_template_part_chronometer = 2131427429;
        public static final int notification_template_part_time = 2131427430;
    }

    public static final class string {

        private string() {
        }

        public static final int status_bar_notification_info_overflow = 2131558519;
    }

    public static final class style {

        private style() {
        }

        public static final int TextAppearance_Compat_Notification = 2131624227;
        public static final int TextAppearance_Compat_Notification_Info = 2131624228;
        public static final int TextAppearance_Compat_Notification_Line2 = 2131624230;
        public static final int TextAppearance_Compat_Notification_Time = 2131624233;
        public static final int TextAppearance_Compat_Notification_Title = 2131624235;
        public static final int Widget_Compat_NotificationActionContainer = 2131624403;
        public static final int Widget_Compat_NotificationActionText = 2131624404;
    }

    public static final class styleable {

        private styleable() {
        }

        public static final int[] FontFamily = {
            2130903275, 2130903276, 2130903277, 2130903278,
            2130903279, 2130903280
        };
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
        public static final int[] FontFamilyFont = {
            16844082, 16844083, 16844095, 16844143,
            16844144, 2130903273, 2130903281, 2130903282,
            2130903283, 2130903597
        };
        public static final int FontFamily_fontProviderAuthority = 0;
        public static final int FontFamily_fontProviderCerts = 1;
        public static final int FontFamily_fontProviderFetchStrategy = 2;
        public static final int FontFamily_fontProviderFetchTimeout = 3;
        public static final int FontFamily_fontProviderPackage = 4;
        public static final int FontFamily_fontProviderQuery = 5;
    }
}
