package me.melvinor.smsgateway;

public final class R {
    private R() {
    }

    public static final class array {
        public static final int language_entries = 2130903040;
        public static final int language_values = 2130903041;
        public static final int limit_periods_titles = 2130903042;
        public static final int limit_periods_values = 2130903043;
        public static final int notification_channels_titles = 2130903044;
        public static final int notification_channels_values = 2130903045;
        public static final int processing_order_titles = 2130903046;
        public static final int processing_order_values = 2130903047;
        public static final int sim_selection_modes_titles = 2130903048;
        public static final int sim_selection_modes_values = 2130903049;

        private array() {
        }
    }

    public static final class color {
        public static final int black = 2131099681;

        public static final int hexaflexa_primary = 2131099762;
        public static final int hexaflexa_primary_dark = 2131099763;
        public static final int hexaflexa_secondary = 2131099764;
        public static final int hexaflexa_error = 2131099761;
        public static final int connection_status_background = 2131099714;
        public static final int connect_cta_label = 2131099712;
        public static final int connect_cta_outline = 2131099713;
        public static final int settings_icon_subtle = 2131100264;
        public static final int language_icon_tint = 2131099768;
        public static final int ic_launcher_background = 2131099767;
        public static final int progressBarOverlay = 2131100253;
        public static final int purple_200 = 2131100254;
        public static final int purple_500 = 2131100255;
        public static final int purple_700 = 2131100256;
        public static final int splash_screen_background = 2131100265;
        public static final int teal_200 = 2131100272;
        public static final int teal_700 = 2131100273;
        public static final int white = 2131100279;

        private color() {
        }
    }

    public static final class drawable {
        public static final int ic_advanced = 2131230843;
        public static final int ic_battery_optimizations = 2131230845;
        public static final int ic_brand_logo = 2131230846;
        public static final int ic_brand_logo_splash = 2131230847;
        public static final int ic_clear = 2131230854;
        public static final int ic_cloud_server = 2131230856;
        public static final int ic_code = 2131230857;
        public static final int ic_device_id = 2131230858;
        public static final int ic_encryption = 2131230859;
        public static final int ic_home = 2131230860;
        public static final int ic_language = 2131230862;
        public static final int ic_launcher_foreground_inset = 2131230863;
        public static final int ic_local_server = 2131230864;
        public static final int ic_log_debug = 2131230865;
        public static final int ic_log_error = 2131230866;
        public static final int ic_log_info = 2131230867;
        public static final int ic_log_lifetime = 2131230868;
        public static final int ic_log_warn = 2131230869;
        public static final int ic_messages = 2131230873;
        public static final int ic_no_internet = 2131230878;
        public static final int ic_notifications = 2131230879;
        public static final int ic_password = 2131230880;
        public static final int ic_period = 2131230881;
        public static final int ic_processing_order = 2131230882;
        public static final int ic_retry = 2131230883;
        public static final int ic_send = 2131230884;
        public static final int ic_server = 2131230885;
        public static final int ic_signing_key = 2131230886;
        public static final int ic_sim_selection = 2131230887;
        public static final int ic_sms = 2131230888;
        public static final int ic_timer = 2131230889;
        public static final int ic_token = 2131230890;
        public static final int ic_username = 2131230891;
        public static final int ic_webhook = 2131230892;
        public static final int ic_webhooks_list = 2131230893;
        public static final int language_icon_button_border = 2131230895;
        public static final int notif_ping = 2131230925;
        public static final int notif_realtime_events = 2131230926;
        public static final int notif_send = 2131230927;
        public static final int notif_server = 2131230928;
        public static final int notif_settings = 2131230929;
        public static final int notif_webhook = 2131230930;
        public static final int notif_webhook_registered = 2131230931;
        public static final int rounded_background = 2131230946;

        private drawable() {
        }
    }

    public static final class id {
        public static final int buttonStart = 2131296372;
        public static final int buttonCancel = 2131296362;
        public static final int buttonConnectToCalendo = 2131296363;
        public static final int buttonContinue = 2131296364;
        public static final int buttonDisconnect = 2131296365;
        public static final int buttonGatewayStatusToggle = 2131296366;
        public static final int buttonIncoming = 2131296367;
        public static final int buttonLanguage = 2131296368;
        public static final int buttonOutgoing = 2131296369;
        public static final int buttonRetry = 2131296371;
        public static final int cardDeviceName = 2131296376;
        public static final int cardLocalServer = 2131296377;
        public static final int cardRemoteServer = 2131296378;
        public static final int dataIncomingMessages = 2131296419;
        public static final int deliveredMessages = 2131296425;
        public static final int editCode = 2131296456;
        public static final int editCodeLayout = 2131296457;
        public static final int editDeviceName = 2131296458;
        public static final int editDeviceNameLayout = 2131296459;
        public static final int editPassword = 2131296460;
        public static final int editPasswordLayout = 2131296461;
        public static final int editUsername = 2131296462;
        public static final int editUsernameLayout = 2131296463;
        public static final int emptyState = 2131296469;
        public static final int eventText = 2131296474;
        public static final int failedMessages = 2131296479;
        public static final int headerLocalServer = 2131296505;
        public static final int headerRemoteServer = 2131296506;
        public static final int idText = 2131296518;
        public static final int imageLocalServer = 2131296523;
        public static final int imageRemoteServer = 2131296524;
        public static final int imageViewPriority = 2131296525;
        public static final int imageViewState = 2131296526;
        public static final int layoutLocalServer = 2131296538;
        public static final int layoutRemoteServer = 2131296539;
        public static final int layoutSignIn = 2131296540;
        public static final int layoutSignInByCode = 2131296541;
        public static final int layoutSignUp = 2131296542;
        public static final int linkAdvancedSettings = 2131296550;
        public static final int list = 2131296551;
        public static final int mmsIncomingMessages = 2131296582;
        public static final int pendingMessages = 2131296648;
        public static final int progressBar = 2131296656;
        public static final int queueTitle = 2131296659;
        public static final int recyclerView = 2131296663;
        public static final int recyclerViewRecipients = 2131296664;
        public static final int relativeLayout = 2131296666;
        public static final int rootLayout = 2131296672;
        public static final int scrollViewMessage = 2131296685;
        public static final int sentMessages = 2131296702;
        public static final int smsIncomingMessages = 2131296713;
        public static final int sourceIcon = 2131296718;
        public static final int sourceText = 2131296719;
        public static final int statisticsCard = 2131296741;
        public static final int switchAutostart = 2131296747;
        public static final int switchUseLocalServer = 2131296748;
        public static final int switchUseRemoteServer = 2131296749;
        public static final int tabLayout = 2131296751;
        public static final int textConfigurationWarnings = 2131296772;
        public static final int textConnectedAs = 2131296773;
        public static final int textConnectionStatus = 2131296774;
        public static final int textDeviceName = 2131296775;
        public static final int textError = 2131296777;
        public static final int textGatewayOnlineStatus = 2131296778;
        public static final int textGatewayStatus = 2131296779;
        public static final int textLocalDeviceId = 2131296780;
        public static final int textLocalIP = 2131296781;
        public static final int textLocalPassword = 2131296782;
        public static final int textLocalUsername = 2131296783;
        public static final int textManagedByCalendo = 2131296784;
        public static final int textMessage = 2131296785;
        public static final int textMessageId = 2131296786;
        public static final int textMessageState = 2131296787;
        public static final int textPublicIP = 2131296788;
        public static final int textRemoteAddress = 2131296789;
        public static final int textRemoteDeviceId = 2131296790;
        public static final int textRemotePassword = 2131296791;
        public static final int textRemoteUsername = 2131296792;
        public static final int textViewDate = 2131296797;
        public static final int textViewId = 2131296798;
        public static final int textViewMessage = 2131296799;
        public static final int textViewModule = 2131296800;
        public static final int textViewPreview = 2131296801;
        public static final int textViewSender = 2131296802;
        public static final int textViewState = 2131296803;
        public static final int textViewType = 2131296804;
        public static final int totalIncomingMessages = 2131296821;
        public static final int totalMessages = 2131296822;
        public static final int urlText = 2131296836;
        public static final int viewPager = 2131296839;
        public static final int webhookList = 2131296848;

        private id() {
        }
    }

    public static final class layout {
        public static final int activity_main = 2131492892;
        public static final int activity_status = 2131492893;
        public static final int activity_welcome = 2131492894;
        public static final int dialog_first_start = 2131492913;
        public static final int dialog_password_prompt = 2131492914;
        public static final int dialog_rename_device = 2131492915;
        public static final int fragment_holder = 2131492917;
        public static final int fragment_home = 2131492918;
        public static final int fragment_incoming_messages_list = 2131492919;
        public static final int fragment_logs = 2131492920;
        public static final int fragment_message_details = 2131492921;
        public static final int fragment_messages_list = 2131492922;
        public static final int fragment_webhooks_list = 2131492923;
        public static final int item_incoming_message = 2131492927;
        public static final int item_log_entry = 2131492928;
        public static final int item_message = 2131492929;
        public static final int item_webhook = 2131492930;

        private layout() {
        }
    }

    public static final class mipmap {
        public static final int ic_launcher = 2131558400;
        public static final int ic_launcher_foreground = 2131558401;
        public static final int ic_launcher_round = 2131558402;

        private mipmap() {
        }
    }

    public static final class plurals {
        public static final int review_incoming_sms_webhooks = 2131623937;

        private plurals() {
        }
    }

    public static final class raw {
        public static final int ca = 2131689472;

        private raw() {
        }
    }

    public static final class string {
        public static final int action_start = 2131755035;
        public static final int action_stop = 2131755036;
        public static final int address_is = 2131755037;
        public static final int advanced_settings = 2131755038;
        public static final int api_url = 2131755040;
        public static final int api_url_private_token_credentials_etc = 2131755041;
        public static final int app_name = 2131755042;
        public static final int app_version_build = 2131755043;
        public static final int battery_optimization = 2131755045;
        public static final int battery_optimization_already_disabled = 2131755046;
        public static final int battery_optimization_is_not_supported_on_this_device = 2131755047;


        public static final int brand_subtitle = 2131755050;
        public static final int brand_title = 2131755051;
        public static final int btn_cancel = 2131755052;
        public static final int btn_continue = 2131755053;
        public static final int by_code = 2131755054;
        public static final int calendo_advanced_settings_notice = 2131755055;
        public static final int can_affect_battery_life = 2131755063;
        public static final int cancel = 2131755064;
        public static final int clear_password = 2131755069;
        public static final int click_continue_to_create_an_account_no_personal_information_is_required_nby_continuing_you_agree_to_our_privacy_policy_at_https_docs_sms_gate_app_privacy_policy = 2131755071;
        public static final int cloud = 2131755072;
        public static final int cloud_server = 2131755073;
        public static final int cloud_server_dotdotdot = 2131755074;
        public static final int confirm = 2131755093;
        public static final int confirm_regenerate_jwt_secret = 2131755094;
        public static final int connect_card_body = 2131755095;
        public static final int connect_card_title = 2131755096;
        public static final int connect_to_calendo = 2131755097;
        public static final int connected_as_value = 2131755098;
        public static final int connected_title = 2131755099;
        public static final int copied_to_clipboard = 2131755100;
        public static final int credentials = 2131755103;
        public static final int delays_limits_etc = 2131755104;
        public static final int delays_seconds = 2131755105;
        public static final int delete_after_days = 2131755106;
        public static final int delivered_messages = 2131755107;
        public static final int device = 2131755108;
        public static final int device_id = 2131755109;
        public static final int device_name = 2131755110;
        public static final int device_name_hint = 2131755111;
        public static final int disabled = 2131755112;
        public static final int disconnect = 2131755113;
        public static final int disconnect_confirmation_message = 2131755114;
        public static final int dots = 2131755115;
        public static final int enabled = 2131755116;
        public static final int encryption = 2131755117;
        public static final int enter_current_password = 2131755118;

        public static final int failed_messages = 2131755124;
        public static final int failed_to_change_password = 2131755125;
        public static final int failed_to_get_login_code = 2131755126;
        public static final int failed_to_register_device = 2131755127;

        public static final int gateway_status_offline_upper = 2131755132;
        public static final int gateway_status_online_upper = 2131755133;
        public static final int gateway_status_value = 2131755134;

        public static final int id_copied = 2131755137;
        public static final int if_sim_number_is_not_specified_use = 2131755138;
        public static final int ignored_for_public_server = 2131755139;
        public static final int incoming_data_messages = 2131755140;
        public static final int incoming_messages = 2131755141;
        public static final int incoming_messages_status = 2131755142;
        public static final int incoming_mms_messages = 2131755143;
        public static final int incoming_sms_messages = 2131755144;

        public static final int incoming_type_data_sms = 2131755145;
        public static final int incoming_type_mms = 2131755146;
        public static final int incoming_type_sms = 2131755147;
        public static final int information = 2131755148;
        public static final int internet_connection_available = 2131755149;
        public static final int internet_connection_unavailable = 2131755150;
        public static final int interval_seconds = 2131755151;
        public static final int invalid_url = 2131755152;
        public static final int is_not_a_valid_port_must_be_between_1024_and_65535 = 2131755153;

        public static final int jwt = 2131755155;
        public static final int jwt_default_ttl_seconds = 2131755156;
        public static final int jwt_regenerate_secret = 2131755157;
        public static final int jwt_regenerate_secret_summary = 2131755158;
        public static final int jwt_secret_regenerated = 2131755159;
        public static final int jwt_ttl_must_be_between_1_second_and_365_days = 2131755160;

        public static final int label_password = 2131755162;
        public static final int label_username = 2131755163;
        public static final int language = 2131755164;
        public static final int language_english = 2131755165;
        public static final int language_romanian = 2131755166;
        public static final int language_system = 2131755167;
        public static final int limits = 2131755168;
        public static final int list_of_last_50_log_entries = 2131755169;
        public static final int listening_to_the_server_events = 2131755170;
        public static final int local = 2131755171;
        public static final int local_address = 2131755172;
        public static final int local_server_dotdotdot = 2131755173;
        public static final int local_sms_gateway_notifications = 2131755174;
        public static final int login_code = 2131755175;
        public static final int login_code_expires = 2131755176;
        public static final int logs = 2131755177;

        public static final int maximum = 2131755213;
        public static final int messages = 2131755214;
        public static final int messages_count = 2131755215;
        public static final int messages_header = 2131755216;
        public static final int minimum = 2131755217;
        public static final int more_settings = 2131755218;

        public static final int n_a = 2131755255;
        public static final int new_sms_received_webhooks_registered = 2131755256;
        public static final int no_webhooks_found = 2131755257;
        public static final int not_registered = 2131755258;
        public static final int not_set = 2131755259;
        public static final int notification_channel = 2131755260;
        public static final int notification_title = 2131755261;
        public static final int notifications = 2131755262;
        public static final int online_status_at_the_cost_of_battery_life = 2131755263;
        public static final int outgoing_messages = 2131755264;

        public static final int passphrase = 2131755265;
        public static final int password = 2131755266;
        public static final int password_changed_successfully = 2131755267;

        public static final int password_cleared = 2131755268;
        public static final int password_hidden = 2131755269;
        public static final int password_must_be_at_least_14_characters = 2131755270;
        public static final int password_must_be_at_least_8_characters = 2131755271;
        public static final int password_must_not_be_empty = 2131755272;
        public static final int pending_messages = 2131755278;
        public static final int period = 2131755279;
        public static final int ping = 2131755280;
        public static final int ping_service_is_active = 2131755281;
        public static final int please_enter_one_time_code_displayed_on_already_registered_device = 2131755282;
        public static final int port = 2131755283;
        public static final int port_credentials_etc = 2131755284;

        public static final int private_token = 2131755286;
        public static final int processing = 2131755287;
        public static final int processing_order_title = 2131755288;
        public static final int processing_webhook_queue = 2131755289;
        public static final int public_address = 2131755290;

        public static final int queue_status = 2131755291;

        public static final int rename_device = 2131755292;
        public static final int require_internet_connection = 2131755293;
        public static final int restart_required_to_apply_changes = 2131755294;
        public static final int retries_signing_etc = 2131755295;
        public static final int retry = 2131755296;
        public static final int retry_count = 2131755297;

        public static final int save = 2131755298;

        public static final int send_messages_notification = 2131755300;
        public static final int sending_webhook = 2131755301;
        public static final int sent_messages = 2131755302;
        public static final int server = 2131755303;
        public static final int server_address = 2131755304;
        public static final int set_maximum_value_to_activate = 2131755305;
        public static final int settings_address_is_sms_melvinor_me = 2131755306;
        public static final int settings_changed_via_api_restart_the_app_to_apply_changes = 2131755307;
        public static final int settings_local_address_is = 2131755308;
        public static final int settings_local_address_not_found = 2131755309;
        public static final int settings_local_server = 2131755310;
        public static final int settings_offline = 2131755311;
        public static final int settings_online = 2131755312;
        public static final int settings_public_address_is = 2131755313;
        public static final int settings_public_address_not_found = 2131755314;
        public static final int settings_start_on_boot = 2131755315;
        public static final int sign_in = 2131755316;
        public static final int sign_up = 2131755317;
        public static final int signing_key = 2131755318;
        public static final int sms = 2131755319;
        public static final int sms_gateway = 2131755320;
        public static final int sms_gateway_is_running_on_port = 2131755321;
        public static final int status_warning_cloud_server_enabled = 2131755323;
        public static final int status_warning_encryption_key_set = 2131755324;
        public static final int status_warning_password_set = 2131755325;
        public static final int status_warning_start_on_boot_enabled = 2131755326;
        public static final int status_warning_username_set = 2131755327;
        public static final int success_long_press_to_copy = 2131755328;

        public static final int system = 2131755330;
        public static final int tab_text_home = 2131755331;
        public static final int tab_text_messages = 2131755332;
        public static final int tab_text_settings = 2131755333;
        public static final int the_webhook_request_will_wait_for_an_internet_connection = 2131755334;
        public static final int to_add_a_device_to_an_existing_account_please_fill_in_the_credentials_below = 2131755335;
        public static final int to_apply_the_changes_restart_the_app_using_the_button_below = 2131755336;
        public static final int total_messages = 2131755337;

        public static final int use_empty_to_disable = 2131755338;
        public static final int use_this_code_to_sign_in_on_another_device = 2131755339;
        public static final int username = 2131755340;
        public static final int username_must_be_at_least_3_characters = 2131755341;

        public static final int view = 2131755344;
        public static final int webhook_id_format = 2131755345;
        public static final int webhook_list_summary = 2131755346;
        public static final int webhook_list_title = 2131755347;
        public static final int webhooks = 2131755348;
        public static final int webhooks_dotdotdot = 2131755349;
        public static final int welcome_subtitle = 2131755350;
        public static final int welcome_title = 2131755351;

        private string() {
        }
    }

    public static final class style {
        public static final int HomeCardLabel = 2131820825;
        public static final int HomeCardValue = 2131820826;
        public static final int Theme_SmsGateway = 2131821191;
        public static final int Theme_SmsGateway_Splash = 2131821192;

        private style() {
        }
    }

    public static final class xml {
        public static final int cloud_server_preferences = 2131951616;
        public static final int local_server_preferences = 2131951618;
        public static final int messages_preferences = 2131951619;
        public static final int network_security_config = 2131951620;
        public static final int network_security_config_insecure = 2131951621;
        public static final int root_preferences = 2131951622;
        public static final int webhooks_preferences = 2131951628;

        private xml() {
        }
    }
}
