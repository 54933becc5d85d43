package com.google.android.gms.ads;

public final class R {
    public static final class attr {
        public static final int circleCrop = 2130837576;
        public static final int imageAspectRatio = 2130837639;
        public static final int imageAspectRatioAdjust = 2130837640;
        public static final int adSize = 2130837538;
        public static final int adSizes = 2130837539;
        public static final int adUnitId = 2130837540;
    }

    public static final class color {
        public static final int common_action_bar_splitter = 2130968617;
        public static final int common_signin_btn_dark_text_default = 2130968618;
        public static final int common_signin_btn_dark_text_disabled = 2130968619;
        public static final int common_signin_btn_dark_text_focused = 2130968620;
        public static final int common_signin_btn_dark_text_pressed = 2130968621;
        public static final int common_signin_btn_default_background = 2130968622;
        public static final int common_signin_btn_light_text_default = 2130968623;
        public static final int common_signin_btn_light_text_disabled = 2130968624;
        public static final int common_signin_btn_light_text_focused = 2130968625;
        public static final int common_signin_btn_light_text_pressed = 2130968626;
        public static final int common_signin_btn_text_dark = 2130968627;
        public static final int common_signin_btn_text_light = 2130968628;
    }

    public static final class drawable {
        public static final int common_full_open_on_phone = 2131099741;
        public static final int common_ic_googleplayservices = 2131099742;
        public static final int common_signin_btn_icon_dark = 2131099743;
        public static final int common_signin_btn_icon_disabled_dark = 2131099744;
        public static final int common_signin_btn_icon_disabled_focus_dark = 2131099745;
        public static final int common_signin_btn_icon_disabled_focus_light = 2131099746;
        public static final int common_signin_btn_icon_disabled_light = 2131099747;
        public static final int common_signin_btn_icon_focus_dark = 2131099748;
        public static final int common_signin_btn_icon_focus_light = 2131099749;
        public static final int common_signin_btn_icon_light = 2131099750;
        public static final int common_signin_btn_icon_normal_dark = 2131099751;
        public static final int common_signin_btn_icon_normal_light = 2131099752;
        public static final int common_signin_btn_icon_pressed_dark = 2131099753;
        public static final int common_signin_btn_icon_pressed_light = 2131099754;
        public static final int common_signin_btn_text_dark = 2131099755;
        public static final int common_signin_btn_text_disabled_dark = 2131099756;
        public static final int common_signin_btn_text_disabled_focus_dark = 2131099757;
        public static final int common_signin_btn_text_disabled_focus_light = 2131099758;
        public static final int common_signin_btn_text_disabled_light = 2131099759;
        public static final int common_signin_btn_text_focus_dark = 2131099760;
        public static final int common_signin_btn_text_focus_light = 2131099761;
        public static final int common_signin_btn_text_light = 2131099762;
        public static final int common_signin_btn_text_normal_dark = 2131099763;
        public static final int common_signin_btn_text_normal_light = 2131099764;
        public static final int common_signin_btn_text_pressed_dark = 2131099765;
        public static final int common_signin_btn_text_pressed_light = 2131099766;
    }

    public static final class id {
        public static final int adjust_height = 2131165213;
        public static final int adjust_width = 2131165214;
        public static final int none = 2131165312;
        public static final int normal = 2131165313;
        public static final int wrap_content = 2131165379;
    }

    public static final class integer {
        public static final int google_play_services_version = 2131230724;
    }

    public static final class raw {
        public static final int gtm_analytics = 2131492864;
    }

    public static final class string {
        public static final int auth_google_play_services_client_facebook_display_name = 2131558441;
        public static final int auth_google_play_services_client_google_display_name = 2131558442;
        public static final int common_android_wear_notification_needs_update_text = 2131558465;
        public static final int common_android_wear_update_text = 2131558466;
        public static final int common_android_wear_update_title = 2131558467;
        public static final int common_google_play_services_api_unavailable_text = 2131558468;
        public static final int common_google_play_services_enable_button = 2131558469;
        public static final int common_google_play_services_enable_text = 2131558470;
        public static final int common_google_play_services_enable_title = 2131558471;
        public static final int common_google_play_services_error_notification_requested_by_msg = 2131558472;
        public static final int common_google_play_services_install_button = 2131558473;
        public static final int common_google_play_services_install_text_phone = 2131558474;
        public static final int common_google_play_services_install_text_tablet = 2131558475;
        public static final int common_google_play_services_install_title = 2131558476;
        public static final int common_google_play_services_invalid_account_text = 2131558477;
        public static final int common_google_play_services_invalid_account_title = 2131558478;
        public static final int common_google_play_services_needs_enabling_title = 2131558479;
        public static final int common_google_play_services_network_error_text = 2131558480;
        public static final int common_google_play_services_network_error_title = 2131558481;
        public static final int common_google_play_services_notification_needs_update_title = 2131558482;
        public static final int common_google_play_services_notification_ticker = 2131558483;
        public static final int common_google_play_services_sign_in_failed_text = 2131558484;
        public static final int common_google_play_services_sign_in_failed_title = 2131558485;
        public static final int common_google_play_services_unknown_issue = 2131558486;
        public static final int common_google_play_services_unsupported_text = 2131558487;
        public static final int common_google_play_services_unsupported_title = 2131558488;
        public static final int common_google_play_services_update_button = 2131558489;
        public static final int common_google_play_services_update_text = 2131558490;
        public static final int common_google_play_services_update_title = 2131558491;
        public static final int common_google_play_services_updating_text = 2131558492;
        public static final int common_google_play_services_updating_title = 2131558493;
        public static final int common_open_on_phone = 2131558494;
        public static final int common_signin_button_text = 2131558495;
        public static final int common_signin_button_text_long = 2131558496;
        public static final int create_calendar_message = 2131558500;
        public static final int create_calendar_title = 2131558501;
        public static final int decline = 2131558502;
        public static final int store_picture_message = 2131558539;
        public static final int store_picture_title = 2131558540;
        public static final int accept = 2131558438;
    }

    public static final class styleable {
        public static final int[] AdsAttrs = {2130837538, 2130837539, 2130837540};
        public static final int[] LoadingImageView = {2130837576, 2130837639, 2130837640};

        public static final int LoadingImageView_circleCrop = 0;
        public static final int LoadingImageView_imageAspectRatio = 1;
        public static final int LoadingImageView_imageAspectRatioAdjust = 2;
        public static final int AdsAttrs_adSize = 0;
        public static final int AdsAttrs_adSizes = 1;
        public static final int AdsAttrs_adUnitId = 2;
    }

    public static final class style {
        public static final int Theme_IAPTheme = 2131624216;
    }
}
