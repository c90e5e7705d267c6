package com.renvozo.library.camera.component.fdmanager;

public final class R {

    public static final class attr {
        public static final int brand = 0x7f02005b;
        public static final int coverAnimDuration = 0x7f0200c7;
        public static final int coverBackgroundColor = 0x7f0200c8;
        public static final int coverColor = 0x7f0200c9;
        public static final int coverIcon = 0x7f0200ca;
        public static final int coverIconHeight = 0x7f0200cb;
        public static final int coverIconWidth = 0x7f0200cc;
        public static final int font = 0x7f0200f2;
        public static final int fontProviderAuthority = 0x7f0200f4;
        public static final int fontProviderCerts = 0x7f0200f5;
        public static final int fontProviderFetchStrategy = 0x7f0200f6;
        public static final int fontProviderFetchTimeout = 0x7f0200f7;
        public static final int fontProviderPackage = 0x7f0200f8;
        public static final int fontProviderQuery = 0x7f0200f9;
        public static final int fontStyle = 0x7f0200fa;
        public static final int fontWeight = 0x7f0200fb;
        public static final int manufacturer = 0x7f020136;
        public static final int name = 0x7f02013f;
        public static final int packageName = 0x7f020145;
        public static final int previewCoverAnimDuration = 0x7f02015a;
        public static final int previewCoverAnimInterpolator = 0x7f02015b;
        public static final int previewCoverColor = 0x7f02015c;
        public static final int previewCoverIcon = 0x7f02015d;
        public static final int previewCoverIconHeight = 0x7f02015e;
        public static final int previewCoverIconWidth = 0x7f02015f;
        public static final int surfaceCoverColor = 0x7f0201a9;
        public static final int type = 0x7f0201da;
        public static final int value = 0x7f0201df;

        private attr() {}
    }

    public static final class bool {
        public static final int abc_action_bar_embed_tabs = 0x7f030000;

        private bool() {}
    }

    public static final class color {
        public static final int notification_action_color_filter = 0x7f04007d;
        public static final int notification_icon_bg_color = 0x7f04007e;
        public static final int notification_material_background_media_default_color = 0x7f04007f;
        public static final int primary_text_default_material_dark = 0x7f040085;
        public static final int ripple_material_light = 0x7f04008b;
        public static final int secondary_text_default_material_dark = 0x7f04008c;
        public static final int secondary_text_default_material_light = 0x7f04008d;

        private color() {}
    }

    public static final class dimen {
        public static final int compat_button_inset_horizontal_material = 0x7f05007e;
        public static final int compat_button_inset_vertical_material = 0x7f05007f;
        public static final int compat_button_padding_horizontal_material = 0x7f050080;
        public static final int compat_button_padding_vertical_material = 0x7f050081;
        public static final int compat_control_corner_material = 0x7f050082;
        public static final int notification_action_icon_size = 0x7f050098;
        public static final int notification_action_text_size = 0x7f050099;
        public static final int notification_big_circle_margin = 0x7f05009a;
        public static final int notification_content_margin_start = 0x7f05009b;
        public static final int notification_large_icon_height = 0x7f05009c;
        public static final int notification_large_icon_width = 0x7f05009d;
        public static final int notification_main_column_padding_top = 0x7f05009e;
        public static final int notification_media_narrow_margin = 0x7f05009f;
        public static final int notification_right_icon_size = 0x7f0500a0;
        public static final int notification_right_side_padding_top = 0x7f0500a1;
        public static final int notification_small_icon_background_padding = 0x7f0500a2;
        public static final int notification_small_icon_size_as_large = 0x7f0500a3;
        public static final int notification_subtext_size = 0x7f0500a4;
        public static final int notification_top_pad = 0x7f0500a5;
        public static final int notification_top_pad_large_text = 0x7f0500a6;

        private dimen() {}
    }

    public static final class drawable {
        public static final int notification_action_background = 0x7f060099;
        public static final int notification_bg = 0x7f06009a;
        public static final int notification_bg_low = 0x7f06009b;
        public static final int notification_bg_low_normal = 0x7f06009c;
        public static final int notification_bg_low_pressed = 0x7f06009d;
        public static final int notification_bg_normal = 0x7f06009e;
        public static final int notification_bg_normal_pressed = 0x7f06009f;
        public static final int notification_icon_background = 0x7f0600a0;
        public static final int notification_template_icon_bg = 0x7f0600a1;
        public static final int notification_template_icon_low_bg = 0x7f0600a2;
        public static final int notification_tile_bg = 0x7f0600a3;
        public static final int notify_panel_notification_icon_bg = 0x7f0600a4;

        private drawable() {}
    }

    public static final class id {
        public static final int action0 = 0x7f07000a;
        public static final int action_container = 0x7f070012;
        public static final int action_divider = 0x7f070014;
        public static final int action_image = 0x7f070015;
        public static final int action_text = 0x7f07001b;
        public static final int actions = 0x7f07001c;
        public static final int async = 0x7f070021;
        public static final int blocking = 0x7f070025;
        public static final int cancel_action = 0x7f070033;
        public static final int chronometer = 0x7f070039;
        public static final int end_padder = 0x7f070059;
        public static final int forever = 0x7f07007b;
        public static final int icon = 0x7f070086;
        public static final int icon_group = 0x7f070087;
        public static final int info = 0x7f0700ab;
        public static final int italic = 0x7f0700ad;
        public static final int line1 = 0x7f0700ce;
        public static final int line3 = 0x7f0700cf;
        public static final int media_actions = 0x7f0700f7;
        public static final int normal = 0x7f070101;
        public static final int notification_background = 0x7f070102;
        public static final int notification_main_column = 0x7f070103;
        public static final int notification_main_column_container = 0x7f070104;
        public static final int right_icon = 0x7f070117;
        public static final int right_side = 0x7f070118;
        public static final int status_bar_latest_event_content = 0x7f07016d;
        public static final int text = 0x7f070177;
        public static final int text2 = 0x7f070178;
        public static final int time = 0x7f07017b;
        public static final int title = 0x7f07017c;

        private id() {}
    }

    public static final class integer {
        public static final int cancel_button_image_alpha = 0x7f080002;
        public static final int status_bar_notification_info_maxnum = 0x7f080005;

        private integer() {}
    }

    public static final class layout {
        public static final int notification_action = 0x7f090044;
        public static final int notification_action_tombstone = 0x7f090045;
        public static final int notification_media_action = 0x7f090046;
        public static final int notification_media_cancel_action = 0x7f090047;
        public static final int notification_template_big_media = 0x7f090048;
        public static final int notification_template_big_media_custom = 0x7f090049;
        public static final int notification_template_big_media_narrow = 0x7f09004a;
        public static final int notification_template_big_media_narrow_custom = 0x7f09004b;
        public static final int notification_template_custom_big = 0x7f09004c;
        public static final int notification_template_icon_group = 0x7f09004d;
        public static final int notification_template_lines_media = 0x7f09004e;
        public static final int notification_template_media = 0x7f09004f;
        public static final int notification_template_media_custom = 0x7f090050;
        public static final int notification_template_part_chronometer = 0x7f090051;
        public static final int notification_template_part_time = 0x7f090052;

        private layout() {}
    }

    public static final class string {
        public static final int mtcamera_system_htc = 0x7f0c00ef;
        public static final int mtcamera_system_huawei = 0x7f0c00f0;
        public static final int mtcamera_system_meizu = 0x7f0c00f1;
        public static final int mtcamera_system_samsung = 0x7f0c00f2;
        public static final int mtcamera_system_xiaomi = 0x7f0c00f3;
        public static final int status_bar_notification_info_overflow = 0x7f0c01da;

        private string() {}
    }

    public static final class style {
        public static final int TextAppearance_Compat_Notification = 0x7f0d0113;
        public static final int TextAppearance_Compat_Notification_Info = 0x7f0d0114;
        public static final int TextAppearance_Compat_Notification_Info_Media = 0x7f0d0115;
        public static final int TextAppearance_Compat_Notification_Line2 = 0x7f0d0116;
        public static final int TextAppearance_Compat_Notification_Line2_Media = 0x7f0d0117;
        public static final int TextAppearance_Compat_Notification_Media = 0x7f0d0118;
        public static final int TextAppearance_Compat_Notification_Time = 0x7f0d0119;
        public static final int TextAppearance_Compat_Notification_Time_Media = 0x7f0d011a;
        public static final int TextAppearance_Compat_Notification_Title = 0x7f0d011b;
        public static final int TextAppearance_Compat_Notification_Title_Media = 0x7f0d011c;
        public static final int Widget_Compat_NotificationActionContainer = 0x7f0d0185;
        public static final int Widget_Compat_NotificationActionText = 0x7f0d0186;

        private style() {}
    }

    public static final class styleable {
        public static final int MTCameraLayout_coverAnimDuration = 0x00000000;
        public static final int MTCameraLayout_coverBackgroundColor = 0x00000001;
        public static final int MTCameraLayout_coverColor = 0x00000002;
        public static final int MTCameraLayout_coverIcon = 0x00000003;
        public static final int MTCameraLayout_coverIconHeight = 0x00000004;
        public static final int MTCameraLayout_coverIconWidth = 0x00000005;
        public static final int MTCameraLayout_previewCoverAnimDuration = 0x00000006;
        public static final int MTCameraLayout_previewCoverAnimInterpolator = 0x00000007;
        public static final int MTCameraLayout_previewCoverColor = 0x00000008;
        public static final int MTCameraLayout_previewCoverIcon = 0x00000009;
        public static final int MTCameraLayout_previewCoverIconHeight = 0x0000000a;
        public static final int MTCameraLayout_previewCoverIconWidth = 0x0000000b;
        public static final int MTCameraLayout_surfaceCoverColor = 0x0000000c;
        public static final int[] FontFamily = {
                0x7f0200f4, 0x7f0200f5, 0x7f0200f6,
                0x7f0200f7, 0x7f0200f8, 0x7f0200f9
        };
        public static final int[] FontFamilyFont = {
                0x01010532, 0x01010533, 0x0101053f,
                0x7f0200f2, 0x7f0200fa, 0x7f0200fb
        };
        public static final int[] MTCameraLayout = {
                0x7f0200c7, 0x7f0200c8, 0x7f0200c9,
                0x7f0200ca, 0x7f0200cb, 0x7f0200cc,
                0x7f02015a, 0x7f02015b, 0x7f02015c,
                0x7f02015d, 0x7f02015e, 0x7f02015f,
                0x7f0201a9
        };
        public static final int MTCameraSecurityProgram_brand = 0x00000000;
        public static final int MTCameraSecurityProgram_manufacturer = 0x00000001;
        public static final int MTCameraSecurityProgram_name = 0x00000002;
        public static final int MTCameraSecurityProgram_packageName = 0x00000003;
        public static final int MTCameraSecurityProgram_type = 0x00000004;
        public static final int MTCameraSecurityProgram_value = 0x00000005;
        public static final int[] MTCameraSecurityProgram = {
                0x7f02005b, 0x7f020136, 0x7f02013f,
                0x7f020145, 0x7f0201da, 0x7f0201df
        };
        public static final int FontFamily_fontProviderAuthority = 0;
        public static final int FontFamily_fontProviderCerts = 1;
        public static final int FontFamily_fontProviderFetchStrategy = 2;
        public static final int FontFamily_fontProviderFetchTimeout = 3;
        public static final int FontFamily_fontProviderPackage = 4;
        public static final int FontFamily_fontProviderQuery = 5;
        public static final int FontFamilyFont_android_font = 0;
        public static final int FontFamilyFont_android_fontStyle = 2;
        public static final int FontFamilyFont_android_fontWeight = 1;
        public static final int FontFamilyFont_font = 3;
        public static final int FontFamilyFont_fontStyle = 4;
        public static final int FontFamilyFont_fontWeight = 5;

        private styleable() {}
    }

    public static final class xml {
        public static final int mtcamera_security_programs = 0x7f0f0003;

        private xml() {}
    }
}
