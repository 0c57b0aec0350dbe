package com.obmelor.app;

public final class R {

    private R() {}

    public static final class color {
        private color() {}
        public static int ic_launcher_background = 2131034207;
    }

    public static final class drawable {
        private drawable() {}
        public static int bg_close_circle = 2131165305;
        public static int logo_full = 2131165338;
    }

    public static final class id {
        private id() {}
        public static int accessibilityStatusText = 2131230735;
        public static int appInfoButton = 2131230801;
        public static int autoSendButton = 2131230809;
        public static int autoSendSwitch = 2131230810;
        public static int bannerRoot = 2131230811;
        public static int batteryStatusText = 2131230814;
        public static int businessNameText = 2131230824;
        public static int cbDuringCall = 2131230830;
        public static int cbEndCall = 2131230831;
        public static int cbIncoming = 2131230832;
        public static int cbMissed = 2131230833;
        public static int cbOpenEndCall = 2131230834;
        public static int cbOpenIncoming = 2131230835;
        public static int cbOpenMissed = 2131230836;
        public static int cbOpenOutgoing = 2131230837;
        public static int cbOutgoing = 2131230838;
        public static int channelLabel = 2131230847;
        public static int clearButton = 2131230852;
        public static int continueButton = 2131230866;
        public static int copyButton = 2131230869;
        public static int diagnosticsButton = 2131230889;
        public static int enableAccessibilityButton = 2131230916;
        public static int errorText = 2131230921;
        public static int fieldsContainer = 2131230927;
        public static int floatingCloseButton = 2131230940;
        public static int floatingSendButton = 2131230941;
        public static int grantBatteryButton = 2131230949;
        public static int grantOverlayButton = 2131230950;
        public static int grantRuntimeButton = 2131230951;
        public static int hintText = 2131230960;
        public static int logText = 2131230991;
        public static int loginButton = 2131230992;
        public static int logoutButton = 2131230993;
        public static int messageEditText = 2131231021;
        public static int overlayStatusText = 2131231092;
        public static int passwordInput = 2131231100;
        public static int permissionsButton = 2131231106;
        public static int progressBar = 2131231111;
        public static int rbWaAuto = 2131231116;
        public static int rbWaBusiness = 2131231117;
        public static int rbWaRegular = 2131231118;
        public static int refreshButton = 2131231120;
        public static int runtimeStatusText = 2131231129;
        public static int saveAllButton = 2131231130;
        public static int serviceToggle = 2131231154;
        public static int statusText = 2131231188;
        public static int templatesButton = 2131231208;
        public static int updateBanner = 2131231248;
        public static int updateDownloadButton = 2131231249;
        public static int updateLaterButton = 2131231250;
        public static int updateNotes = 2131231251;
        public static int updateTitle = 2131231252;
        public static int usernameInput = 2131231254;
        public static int waChoiceGroup = 2131231264;
    }

    public static final class layout {
        private layout() {}
        public static int activity_auto_send = 2131427356;
        public static int activity_dashboard = 2131427357;
        public static int activity_diagnostics = 2131427358;
        public static int activity_login = 2131427359;
        public static int activity_permissions = 2131427360;
        public static int activity_templates = 2131427361;
        public static int floating_button = 2131427378;
        public static int item_template_field = 2131427381;
        public static int view_update_banner = 2131427443;
    }

    public static final class mipmap {
        private mipmap() {}
        public static int ic_launcher = 2131558400;
        public static int ic_launcher_foreground = 2131558401;
        public static int ic_launcher_round = 2131558402;
    }

    public static final class string {
        private string() {}
        public static int accessibility_service_description = 2131689499;
        public static int app_name = 2131689501;
        public static int auto_send_accessibility_off = 2131689503;
        public static int auto_send_accessibility_on = 2131689504;
        public static int auto_send_app_info_button = 2131689505;
        public static int auto_send_button = 2131689506;
        public static int auto_send_disclosure_cancel = 2131689507;
        public static int auto_send_disclosure_continue = 2131689508;
        public static int auto_send_disclosure_message = 2131689509;
        public static int auto_send_disclosure_title = 2131689510;
        public static int auto_send_enable_button = 2131689511;
        public static int auto_send_explanation = 2131689512;
        public static int auto_send_need_accessibility = 2131689513;
        public static int auto_send_step1_title = 2131689514;
        public static int auto_send_step2_title = 2131689515;
        public static int auto_send_switch_label = 2131689516;
        public static int auto_send_title = 2131689517;
        public static int auto_send_warning = 2131689518;
        public static int auto_send_which_calls = 2131689519;
        public static int channel_sms = 2131689533;
        public static int channel_whatsapp = 2131689534;
        public static int check_permissions_button = 2131689538;
        public static int diagnostics_button = 2131689540;
        public static int diagnostics_clear = 2131689541;
        public static int diagnostics_copied = 2131689542;
        public static int diagnostics_copy = 2131689543;
        public static int diagnostics_empty = 2131689544;
        public static int diagnostics_explanation = 2131689545;
        public static int diagnostics_refresh = 2131689546;
        public static int diagnostics_title = 2131689547;
        public static int edit_templates_button = 2131689548;
        public static int error_bad_credentials = 2131689550;
        public static int error_fill_fields = 2131689551;
        public static int error_generic = 2131689552;
        public static int error_network = 2131689554;
        public static int error_session_expired = 2131689555;
        public static int error_session_replaced = 2131689556;
        public static int error_subscription_inactive = 2131689557;
        public static int error_update_app = 2131689558;
        public static int floating_button_active_notice = 2131689562;
        public static int floating_button_text = 2131689563;
        public static int floating_close_description = 2131689564;
        public static int login_button = 2131689568;
        public static int login_subtitle = 2131689569;
        public static int logout_button = 2131689570;
        public static int message_sent_toast = 2131689609;
        public static int notification_channel_name = 2131689672;
        public static int open_hint = 2131689673;
        public static int open_title = 2131689674;
        public static int password_hint = 2131689675;
        public static int password_label = 2131689676;
        public static int pending_channel_name = 2131689682;
        public static int pending_text = 2131689683;
        public static int pending_title = 2131689684;
        public static int permission_granted = 2131689685;
        public static int permission_missing = 2131689686;
        public static int permission_recommended = 2131689687;
        public static int permission_runtime_almost = 2131689688;
        public static int permissions_battery_explanation = 2131689689;
        public static int permissions_battery_title = 2131689690;
        public static int permissions_continue_button = 2131689691;
        public static int permissions_explanation = 2131689692;
        public static int permissions_grant_button = 2131689693;
        public static int permissions_overlay_explanation = 2131689694;
        public static int permissions_overlay_title = 2131689695;
        public static int permissions_runtime_explanation = 2131689696;
        public static int permissions_runtime_title = 2131689697;
        public static int permissions_title = 2131689698;
        public static int save_all_templates_button = 2131689699;
        public static int service_toggle_label = 2131689704;
        public static int subscription_active = 2131689708;
        public static int subscription_inactive = 2131689709;
        public static int templates_end_call_note = 2131689710;
        public static int templates_no_changes = 2131689711;
        public static int templates_placeholder_hint = 2131689712;
        public static int templates_saved_partial = 2131689713;
        public static int templates_saved_success = 2131689714;
        public static int templates_title = 2131689715;
        public static int toast_auto_sent = 2131689716;
        public static int toast_disabled = 2131689717;
        public static int toast_error = 2131689718;
        public static int toast_no_config = 2131689719;
        public static int toast_no_number = 2131689720;
        public static int toast_no_template = 2131689721;
        public static int toast_prepared = 2131689722;
        public static int toast_sms_sent = 2131689723;
        public static int trigger_during_call = 2131689724;
        public static int trigger_end_call = 2131689725;
        public static int trigger_incoming = 2131689726;
        public static int trigger_missed = 2131689727;
        public static int trigger_outgoing = 2131689728;
        public static int update_available_title = 2131689729;
        public static int update_channel_name = 2131689730;
        public static int update_download = 2131689731;
        public static int update_later = 2131689732;
        public static int update_notification_text = 2131689733;
        public static int update_notification_title = 2131689734;
        public static int update_required_note = 2131689735;
        public static int update_required_title = 2131689736;
        public static int username_hint = 2131689737;
        public static int username_label = 2131689738;
        public static int wa_choice_auto = 2131689739;
        public static int wa_choice_business = 2131689740;
        public static int wa_choice_hint = 2131689741;
        public static int wa_choice_regular = 2131689742;
        public static int wa_choice_title = 2131689743;
    }

    public static final class style {
        private style() {}
        public static int Theme_SendString = 2131755636;
    }

    public static final class xml {
        private xml() {}
        public static int accessibility_service_config = 2131886080;
    }
}
