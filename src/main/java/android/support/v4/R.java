package android.support.v4;

public final class R {
    private R() {
    }

    public static final class attr {
        private attr() {
        }

        public static final int coordinatorLayoutStyle = 2130968687;
        public static final int font = 2130968728;
        public static final int fontProviderAuthority = 2130968730;
        public static final int fontProviderCerts = 2130968731;
        public static final int fontProviderFetchStrategy = 2130968732;
        public static final int fontProviderFetchTimeout = 2130968733;
        public static final int fontProviderPackage = 2130968734;
        public static final int fontProviderQuery = 2130968735;
        public static final int fontStyle = 2130968736;
        public static final int fontWeight = 2130968737;
        public static final int keylines = 2130968763;
        public static final int layout_anchor = 2130968766;
        public static final int layout_anchorGravity = 2130968767;
        public static final int layout_behavior = 2130968768;
        public static final int layout_dodgeInsetEdges = 2130968812;
        public static final int layout_insetEdge = 2130968821;
        public static final int layout_keyline = 2130968822;
        public static final int statusBarBackground = 2130968903;
    }

    public static final class bool {
        private bool() {
        }

        public static final int abc_action_bar_embed_tabs = 2131034112;
    }

    public static final class color {
        private color() {
        }

        public static final int notification_action_color_filter = 2131099721;
        public static final int notification_icon_bg_color = 2131099722;
        public static final int notification_material_background_media_default_color = 2131099723;
        public static final int primary_text_default_material_dark = 2131099728;
        public static final int ripple_material_light = 2131099733;
        public static final int secondary_text_default_material_dark = 2131099734;
        public static final int secondary_text_default_material_light = 2131099735;
    }

    public static final class dimen {
        private dimen() {
        }

        public static final int compat_button_inset_horizontal_material = 2131165261;
        public static final int compat_button_inset_vertical_material = 2131165262;
        public static final int compat_button_padding_horizontal_material = 2131165263;
        public static final int compat_button_padding_vertical_material = 2131165264;
        public static final int compat_control_corner_material = 2131165265;
        public static final int notification_action_icon_size = 2131165319;
        public static final int notification_action_text_size = 2131165320;
        public static final int notification_big_circle_margin = 2131165321;
        public static final int notification_content_margin_start = 2131165322;
        public static final int notification_large_icon_height = 2131165323;
        public static final int notification_large_icon_width = 2131165324;
        public static final int notification_main_column_padding_top = 2131165325;
        public static final int notification_media_narrow_margin = 2131165326;
        public static final int notification_right_icon_size = 2131165327;
        public static final int notification_right_side_padding_top = 2131165328;
        public static final int notification_small_icon_background_padding = 2131165329;
        public static final int notification_small_icon_size_as_large = 2131165330;
        public static final int notification_subtext_size = 2131165331;
        public static final int notification_top_pad = 2131165332;
        public static final int notification_top_pad_large_text = 2131165333;
    }

    public static final class drawable {
        private drawable() {
        }

        public static final int notification_action_background = 2131230826;
        public static final int notification_bg = 2131230827;
        public static final int notification_bg_low = 2131230828;
        public static final int notification_bg_low_normal = 2131230829;
        public static final int notification_bg_low_pressed = 2131230830;
        public static final int notification_bg_normal = 2131230831;
        public static final int notification_bg_normal_pressed = 2131230832;
        public static final int notification_icon_background = 2131230833;
        public static final int notification_template_icon_bg = 2131230834;
        public static final int notification_template_icon_low_bg = 2131230835;
        public static final int notification_tile_bg = 2131230836;
        public static final int notify_panel_notification_icon_bg = 2131230837;
    }

    public static final class id {
        private id() {
        }

        public static final int action0 = 2131296262;
        public static final int action_container = 2131296270;
        public static final int action_divider = 2131296272;
        public static final int action_image = 2131296273;
        public static final int action_text = 2131296279;
        public static final int actions = 2131296280;
        public static final int async = 2131296288;
        public static final int blocking = 2131296294;
        public static final int bottom = 2131296295;
        public static final int cancel_action = 2131296299;
        public static final int chronometer = 2131296305;
        public static final int end = 2131296330;
        public static final int end_padder = 2131296331;
        public static final int forever = 2131296343;
        public static final int icon = 2131296350;
        public static final int icon_group = 2131296351;
        public static final int info = 2131296354;
        public static final int italic = 2131296357;
        public static final int left = 2131296360;
        public static final int line1 = 2131296361;
        public static final int line3 = 2131296362;
        public static final int media_actions = 2131296369;
        public static final int none = 2131296383;
        public static final int normal = 2131296384;
        public static final int notification_background = 2131296385;
        public static final int notification_main_column = 2131296386;
        public static final int notification_main_column_container = 2131296387;
        public static final int right = 2131296407;
        public static final int right_icon = 2131296408;
        public static final int right_side = 2131296409;
        public static final int start = 2131296449;
        public static final int status_bar_latest_event_content = 2131296452;
        public static final int tag_transition_group = 2131296458;
        public static final int text = 2131296459;
        public static final int text2 = 2131296461;
        public static final int time = 2131296467;
        public static final int title = 2131296468;
        public static final int top = 2131296471;
    }

    public static final class integer {
        private integer() {
        }

        public static final int cancel_button_image_alpha = 2131361796;
        public static final int status_bar_notification_info_maxnum = 2131361801;
    }

    public static final class layout {
        private layout() {
        }

        public static final int notification_action = 2131427375;
        public static final int notification_action_tombstone = 2131427376;
        public static final int notification_media_action = 2131427377;
        public static final int notification_media_cancel_action = 2131427378;
        public static final int notification_template_big_media = 2131427379;
        public static final int notification_template_big_media_custom = 2131427380;
        public static final int notification_template_big_media_narrow = 2131427381;
        public static final int notification_template_big_media_narrow_custom = 2131427382;
        public static final int notification_template_custom_big = 2131427383;
        public static final int notification_template_icon_group = 2131427384;
        public static final int notification_template_lines_media = 2131427385;
        public static final int notification_template_media = 2131427386;
        public static final int notification_template_media_custom = 2131427387;
        public static final int notification_template_part_chronometer = 2131427388;
        public static final int notification_template_part_time = 2131427389;
    }

    public static final class string {
        private string() {
        }

        public static final int status_bar_notification_info_overflow = 2131624014;
    }

    public static final class style {
        private style() {
        }

        public static final int TextAppearance_Compat_Notification = 2131689710;
        public static final int TextAppearance_Compat_Notification_Info = 2131689711;
        public static final int TextAppearance_Compat_Notification_Info_Media = 2131689712;
        public static final int TextAppearance_Compat_Notification_Line2 = 2131689713;
        public static final int TextAppearance_Compat_Notification_Line2_Media = 2131689714;
        public static final int TextAppearance_Compat_Notification_Media = 2131689715;
        public static final int TextAppearance_Compat_Notification_Time = 2131689716;
        public static final int TextAppearance_Compat_Notification_Time_Media = 2131689717;
        public static final int TextAppearance_Compat_Notification_Title = 2131689718;
        public static final int TextAppearance_Compat_Notification_Title_Media = 2131689719;
        public static final int Widget_Compat_NotificationActionContainer = 2131689836;
        public static final int Widget_Compat_NotificationActionText = 2131689837;
        public static final int Widget_Support_CoordinatorLayout = 2131689849;
    }

    public static final class styleable {
        private styleable() {
        }

        public static final int[] CoordinatorLayout = {2130968763, 2130968903};
        public static final int CoordinatorLayout_keylines = 0;
        public static final int CoordinatorLayout_statusBarBackground = 1;
        public static final int[] CoordinatorLayout_Layout = {16842931, 2130968766, 2130968767, 2130968768,
                2130968812, 2130968821, 2130968822};
        public static final int CoordinatorLayout_Layout_android_layout_gravity = 0;
        public static final int CoordinatorLayout_Layout_layout_anchor = 1;
        public static final int CoordinatorLayout_Layout_layout_anchorGravity = 2;
        public static final int CoordinatorLayout_Layout_layout_behavior = 3;
        public static final int CoordinatorLayout_Layout_layout_dodgeInsetEdges = 4;
        public static final int CoordinatorLayout_Layout_layout_insetEdge = 5;
        public static final int CoordinatorLayout_Layout_layout_keyline = 6;
        public static final int[] FontFamily = {2130968730, 2130968731, 2130968732, 2130968733, 2130968734,
                2130968735};
        public static final int[] FontFamilyFont = {16844082, 16844083, 16844095, 2130968728, 2130968736,
                2130968737};
        public static final int FontFamilyFont_android_font = 0;
        public static final int FontFamilyFont_android_fontStyle = 2;
        public static final int FontFamilyFont_android_fontWeight = 1;
        public static final int FontFamilyFont_font = 3;
        public static final int FontFamilyFont_fontStyle = 4;
        public static final int FontFamilyFont_fontWeight = 5;
        public static final int FontFamily_fontProviderAuthority = 0;
        public static final int FontFamily_fontProviderCerts = 1;
        public static final int FontFamily_fontProviderFetchStrategy = 2;
        public static final int FontFamily_fontProviderFetchTimeout = 3;
        public static final int FontFamily_fontProviderPackage = 4;
        public static final int FontFamily_fontProviderQuery = 5;
    }
}
