package com.tordatia.ssg;

public final class R {
  private R() {

    }

    public static final class color {
        private color() {

        }

        public static int bootsplash_background = 0x7f06004e;

        public static int pro_icon_background = 0x7f0602f7;

        public static int tab_color = 0x7f060318;

        public static int theme = 0x7f06031e;

    }

    public static final class drawable {
        private drawable() {

        }

        public static int app_icon = 0x7f080091;

        public static int node_modules_reactnativecalendars_src_calendar_img_next =
                0x7f080171;

        public static int node_modules_reactnativecalendars_src_calendar_img_previous =
                0x7f080172;

        public static int node_modules_reactnativecalendars_src_img_down = 0x7f080173;

        public static int node_modules_reactnativecalendars_src_img_up = 0x7f080174;

        public static int node_modules_reactnativedropdownpicker_src_themes_dark_icons_arrowdown =
                0x7f080175;

        public static int node_modules_reactnativedropdownpicker_src_themes_dark_icons_arrowup =
                0x7f080176;

        public static int node_modules_reactnativedropdownpicker_src_themes_dark_icons_close =
                0x7f080177;

        public static int node_modules_reactnativedropdownpicker_src_themes_dark_icons_tick =
                0x7f080178;

        public static int node_modules_reactnativedropdownpicker_src_themes_light_icons_arrowdown =
                0x7f080179;

        public static int node_modules_reactnativedropdownpicker_src_themes_light_icons_arrowup =
                0x7f08017a;

        public static int node_modules_reactnativedropdownpicker_src_themes_light_icons_close =
                0x7f08017b;

        public static int node_modules_reactnativedropdownpicker_src_themes_light_icons_tick =
                0x7f08017c;

        public static int node_modules_reactnativeratings_dist_images_airbnbstar =
                0x7f08017d;

        public static int node_modules_reactnativeratings_dist_images_airbnbstarselected =
                0x7f08017e;

        public static int node_modules_reactnativeratings_dist_images_bell = 0x7f08017f;

        public static int node_modules_reactnativeratings_dist_images_heart = 0x7f080180;

        public static int node_modules_reactnativeratings_dist_images_rocket = 0x7f080181;

        public static int node_modules_reactnativeratings_dist_images_star = 0x7f080182;

        public static int node_modules_reactnavigation_drawer_src_views_assets_toggledrawericon =
                0x7f080183;

        public static int node_modules_reactnavigation_elements_src_assets_backicon =
                0x7f080184;

        public static int node_modules_reactnavigation_elements_src_assets_backiconmask =
                0x7f080185;

        public static int rn_edit_text_material = 0x7f08019a;

        public static int src_assets_images_2coins = 0x7f0801a5;

        public static int src_assets_images_3coins = 0x7f0801a6;

        public static int src_assets_images_4coins = 0x7f0801a7;

        public static int src_assets_images_5coins = 0x7f0801a8;

        public static int src_assets_images_activityrewardbackfill = 0x7f0801a9;

        public static int src_assets_images_addfriends = 0x7f0801aa;

        public static int src_assets_images_allbackfill = 0x7f0801ab;

        public static int src_assets_images_app_icon = 0x7f0801ac;

        public static int src_assets_images_appleloginimage = 0x7f0801ad;

        public static int src_assets_images_appupdate = 0x7f0801ae;

        public static int src_assets_images_arrowflags = 0x7f0801af;

        public static int src_assets_images_auction = 0x7f0801b0;

        public static int src_assets_images_authpageslide1 = 0x7f0801b1;

        public static int src_assets_images_authpageslide2 = 0x7f0801b2;

        public static int src_assets_images_authpageslide3 = 0x7f0801b3;

        public static int src_assets_images_authpageslide4 = 0x7f0801b4;

        public static int src_assets_images_authpageslide5 = 0x7f0801b5;

        public static int src_assets_images_background = 0x7f0801b6;

        public static int src_assets_images_bookmarkempty = 0x7f0801b7;

        public static int src_assets_images_challengecompletebackground = 0x7f0801b8;

        public static int src_assets_images_challengecompletebackgroundlight =
                0x7f0801b9;

        public static int src_assets_images_challengeenvelope = 0x7f0801ba;

        public static int src_assets_images_challengesetup = 0x7f0801bb;

        public static int src_assets_images_check_circle = 0x7f0801bc;

        public static int src_assets_images_clapbackfill = 0x7f0801bd;

        public static int src_assets_images_coin = 0x7f0801be;

        public static int src_assets_images_coinsbyfitness = 0x7f0801bf;

        public static int src_assets_images_commentsbackfill = 0x7f0801c0;

        public static int src_assets_images_communityprogress = 0x7f0801c1;

        public static int src_assets_images_confetti = 0x7f0801c2;

        public static int src_assets_images_defaultcollectivecoverimage = 0x7f0801c3;

        public static int src_assets_images_emailloginimage = 0x7f0801c4;

        public static int src_assets_images_empty_token = 0x7f0801c5;

        public static int src_assets_images_fbloginimage = 0x7f0801c6;

        public static int src_assets_images_first_to_goal_runnerup = 0x7f0801c7;

        public static int src_assets_images_first_to_goal_winner = 0x7f0801c8;

        public static int src_assets_images_follow = 0x7f0801c9;

        public static int src_assets_images_forbidden = 0x7f0801ca;

        public static int src_assets_images_fries = 0x7f0801cb;

        public static int src_assets_images_goalachieved = 0x7f0801cc;

        public static int src_assets_images_goldenticket = 0x7f0801cd;

        public static int src_assets_images_google_fit_96x96 = 0x7f0801ce;

        public static int src_assets_images_googleloginimage = 0x7f0801cf;

        public static int src_assets_images_hexagon = 0x7f0801d0;

        public static int src_assets_images_hexagonoutline = 0x7f0801d1;

        public static int src_assets_images_hexagonoutlinepro = 0x7f0801d2;

        public static int src_assets_images_hexagonpro = 0x7f0801d3;

        public static int src_assets_images_inspirebackfill = 0x7f0801d4;

        public static int src_assets_images_invitebackfill = 0x7f0801d5;

        public static int src_assets_images_lockcodeverified = 0x7f0801d6;

        public static int src_assets_images_logodark = 0x7f0801d7;

        public static int src_assets_images_logolite = 0x7f0801d8;

        public static int src_assets_images_logolowresdark = 0x7f0801d9;

        public static int src_assets_images_logolowreslite = 0x7f0801da;

        public static int src_assets_images_lubbidicon = 0x7f0801db;

        public static int src_assets_images_luckbasedrewardlost = 0x7f0801dc;

        public static int src_assets_images_luckbasedrewardwon = 0x7f0801dd;

        public static int src_assets_images_luckydrawicon = 0x7f0801de;

        public static int src_assets_images_luckydrawwhiteicon = 0x7f0801df;

        public static int src_assets_images_metriccardbackground = 0x7f0801e0;

        public static int src_assets_images_more_coins = 0x7f0801e1;

        public static int src_assets_images_no_active_challenges = 0x7f0801e2;

        public static int src_assets_images_noaddress = 0x7f0801e3;

        public static int src_assets_images_nofriendsfollow = 0x7f0801e4;

        public static int src_assets_images_nofriendsleaderboard = 0x7f0801e5;

        public static int src_assets_images_nofriendsreward = 0x7f0801e6;

        public static int src_assets_images_nointernet = 0x7f0801e7;

        public static int src_assets_images_nonuniquebid = 0x7f0801e8;

        public static int src_assets_images_notfound = 0x7f0801e9;

        public static int src_assets_images_number_token = 0x7f0801ea;

        public static int src_assets_images_phoneloginimage = 0x7f0801eb;

        public static int src_assets_images_pro_procoin = 0x7f0801ec;

        public static int src_assets_images_pro_ssgprologo = 0x7f0801ed;

        public static int src_assets_images_pro_twoxbackground = 0x7f0801ee;

        public static int src_assets_images_profiledefault = 0x7f0801ef;

        public static int src_assets_images_purchasedcoupon = 0x7f0801f0;

        public static int src_assets_images_purchasedorder = 0x7f0801f1;

        public static int src_assets_images_purchasesempty = 0x7f0801f2;

        public static int src_assets_images_raffle = 0x7f0801f3;

        public static int src_assets_images_sadbackfill = 0x7f0801f4;

        public static int src_assets_images_serviceoutage = 0x7f0801f5;

        public static int src_assets_images_sidebarafternoon = 0x7f0801f6;

        public static int src_assets_images_sidebarevening = 0x7f0801f7;

        public static int src_assets_images_sidebarmorning = 0x7f0801f8;

        public static int src_assets_images_sidebarnight = 0x7f0801f9;

        public static int src_assets_images_slotmachine_rewardmonitor = 0x7f0801fa;

        public static int src_assets_images_slotmachine_slotbid = 0x7f0801fb;

        public static int src_assets_images_slotmachine_slotcalorie = 0x7f0801fc;

        public static int src_assets_images_slotmachine_slotcoin = 0x7f0801fd;

        public static int src_assets_images_slotmachine_slotcycling = 0x7f0801fe;

        public static int src_assets_images_slotmachine_slotmachineframe = 0x7f0801ff;

        public static int src_assets_images_slotmachine_slotraffle = 0x7f080200;

        public static int src_assets_images_slotmachine_slotrunning = 0x7f080201;

        public static int src_assets_images_slotmachine_slotseven = 0x7f080202;

        public static int src_assets_images_slotmachine_slotwalking = 0x7f080203;

        public static int src_assets_images_slotmachine_spinbuttonactive = 0x7f080204;

        public static int src_assets_images_slotmachine_spinbuttoninactive = 0x7f080205;

        public static int src_assets_images_slotmachine_spinbuttoninactivenotext =
                0x7f080206;

        public static int src_assets_images_slotmachine_texturetile = 0x7f080207;

        public static int src_assets_images_socialfbfloat = 0x7f080208;

        public static int src_assets_images_socialinstafloat = 0x7f080209;

        public static int src_assets_images_sociallinkedinfloat = 0x7f08020a;

        public static int src_assets_images_socialtwitterfloat = 0x7f08020b;

        public static int src_assets_images_somethingwentwrong = 0x7f08020c;

        public static int src_assets_images_ssg_coins = 0x7f08020d;

        public static int src_assets_images_ssg_coins_claimed = 0x7f08020e;

        public static int src_assets_images_ssgverified = 0x7f08020f;

        public static int src_assets_images_streak_brokenstreakgoal = 0x7f080210;

        public static int src_assets_images_streak_completedstreakgoal = 0x7f080211;

        public static int src_assets_images_streak_fillstreak = 0x7f080212;

        public static int src_assets_images_streak_whitestreak = 0x7f080213;

        public static int src_assets_images_teasebackfill = 0x7f080214;

        public static int src_assets_images_thankyou = 0x7f080215;

        public static int src_assets_images_ticket = 0x7f080216;

        public static int src_assets_images_ticketwithshadow = 0x7f080217;

        public static int src_assets_images_timezone = 0x7f080218;

        public static int src_assets_images_tree_layer = 0x7f080219;

        public static int src_assets_images_uniquebid = 0x7f08021a;

        public static int src_assets_images_validating_payment = 0x7f08021b;

        public static int src_assets_images_wingswhite = 0x7f08021c;

        public static int src_assets_images_winner = 0x7f08021d;

        public static int src_assets_images_winnerbackground = 0x7f08021e;

        public static int src_assets_images_winnerbglg = 0x7f08021f;

        public static int src_assets_images_winnercard = 0x7f080220;

        public static int src_assets_images_winnerconfetti = 0x7f080221;

        public static int src_assets_images_winnerticket = 0x7f080222;

        public static int src_assets_images_winnertoken = 0x7f080223;

        public static int src_assets_images_winningtoken = 0x7f080224;

        public static int ssg_text = 0x7f080225;

    }

    public static final class id {
        private id() {

        }

        public static int bannerLayout = 0x7f0a00bd;

    }

    public static final class integer {
        private integer() {

        }

        public static int DISTANCE_FILTER = 0x7f0b0000;

        public static int MAX_LOCATION_HISTORY = 0x7f0b0001;

        public static int MAX_STEP_CHUNK_SIZE = 0x7f0b0002;

        public static int MIN_STEP_CHUNK_SIZE = 0x7f0b0003;

        public static int STEP_HISTORY_MAX_SIZE = 0x7f0b0004;

        public static int STEP_SESSION_INTERVAL_CUTOFF = 0x7f0b0005;

        public static int react_native_dev_server_port = 0x7f0b003f;

    }

    public static final class layout {
        private layout() {

        }

        public static int view_ironsrc_banner = 0x7f0d00d3;

    }

    public static final class mipmap {
        private mipmap() {

        }

        public static int app_icon = 0x7f0f0000;

        public static int app_icon_round = 0x7f0f0001;

        public static int bootsplash_logo = 0x7f0f0002;

        public static int ic_launcher_background = 0x7f0f0003;

        public static int ic_launcher_foreground = 0x7f0f0004;

        public static int pro_icon = 0x7f0f0005;

        public static int pro_icon_foreground = 0x7f0f0006;

        public static int pro_icon_round = 0x7f0f0007;

    }

    public static final class raw {
        private raw() {

        }

        public static int coin_insert = 0x7f110003;

        public static int coupon_win = 0x7f110006;

        public static int jackpot_win = 0x7f110009;

        public static int slot_finish = 0x7f11000e;

        public static int slot_rolling = 0x7f11000f;

        public static int slotsound = 0x7f110010;

    }

    public static final class string {
        private string() {

        }

        public static int ADCOLONY_APP_ID = 0x7f120000;

        public static int ANDROID_ADMOB_APP_ID = 0x7f120001;

        public static int ANDROID_BUNDLE_ID = 0x7f120002;

        public static int ANDROID_CODE_PUSH_KEY = 0x7f120003;

        public static int API_VERSION = 0x7f120004;

        public static int API_VERSION_URI_PATTERN = 0x7f120005;

        public static int APP_NAME = 0x7f120006;

        public static int APP_SERVER_URL = 0x7f120007;

        public static int APP_STATE_ACTIVE = 0x7f120008;

        public static int APP_STATE_DESTROYED = 0x7f120009;

        public static int APP_STATE_INACTIVE = 0x7f12000a;

        public static int CASHFREE_TEST = 0x7f12000b;

        public static int CLAIM_API = 0x7f12000c;

        public static int CLAIM_TOTAL_API = 0x7f12000d;

        public static int DAILY_REWARDS_PLACEMENT_ID = 0x7f12000f;

        public static int DEEPLINK_APP_SCHEME = 0x7f120010;

        public static int DEEPLINK_HOST = 0x7f120011;

        public static int DEEPLINK_SCHEME = 0x7f120012;

        public static int DEFAULT_FOREGROUND_CHUNK_LABEL = 0x7f120013;

        public static int DEFAULT_FOREGROUND_CHUNK_TITLE = 0x7f120014;

        public static int DEFAULT_FOREGROUND_CLAIM_LABEL = 0x7f120015;

        public static int DEFAULT_FOREGROUND_CLAIM_TITLE = 0x7f120016;

        public static int DEFAULT_FOREGROUND_LABEL = 0x7f120017;

        public static int DEFAULT_FOREGROUND_TITLE = 0x7f120018;

        public static int DEFAULT_NOTIFICATION_CHANNEL_ID = 0x7f120019;

        public static int DYNAMIC_LINK_HOST = 0x7f12001a;

        public static int DYNAMIC_LINK_PREFIX = 0x7f12001b;

        public static int FOREGROUND_ACTION_TEXT = 0x7f12001c;

        public static int FOREGROUND_BIG_TEXT = 0x7f12001d;

        public static int FOREGROUND_BIG_TITLE = 0x7f12001e;

        public static int FOREGROUND_CHANNEL_DESCRIPTION = 0x7f12001f;

        public static int FOREGROUND_CHUNK_CHANNEL_DESCRIPTION = 0x7f120020;

        public static int FOREGROUND_CLAIM_CHANNEL_DESCRIPTION = 0x7f120021;

        public static int GMAPS_API_KEY = 0x7f120022;

        public static int GMAPS_API_KEY_NAME = 0x7f120023;

        public static int GOOGLE_FIT_PERMISSION_EVENT = 0x7f120024;

        public static int GOOGLE_WEB_CLIENT_ID = 0x7f120025;

        public static int GOOGLE_WEB_CLIENT_ID_IOS = 0x7f120026;

        public static int IOS_ADMOB_APP_ID = 0x7f120027;

        public static int IOS_APP_ID = 0x7f120028;

        public static int IOS_APP_NAME = 0x7f120029;

        public static int IOS_BUNDLE_ID = 0x7f12002a;

        public static int IOS_CODE_PUSH_KEY = 0x7f12002b;

        public static int OTPLESS_CLIENT_ID = 0x7f12002c;

        public static int OTPLESS_CLIENT_SECRET = 0x7f12002d;

        public static int PAT_DEBUG = 0x7f12002e;

        public static int PAT_ENABLED = 0x7f12002f;

        public static int PLATFORM_NAME = 0x7f120030;

        public static int POLLFISH_ANDROID_KEY = 0x7f120031;

        public static int POLLFISH_APP_ID = 0x7f120032;

        public static int POLLFISH_IOS_KEY = 0x7f120033;

        public static int RN_BG_LOCATION_KEY = 0x7f120034;

        public static int RN_ENV = 0x7f120035;

        public static int SSG_ACTIVITY_EVENT = 0x7f120036;

        public static int SSG_API_TOKEN_PASSWORD = 0x7f120037;

        public static int SSG_FOREGROUND_EVENT = 0x7f120038;

        public static int SSG_LOCATION_EVENT = 0x7f120039;

        public static int SSG_REQUEST_ACTIVITY_UPDATE_EVENT = 0x7f12003a;

        public static int SYNC_API = 0x7f12003b;

        public static int TRUECALLER_APP_KEY = 0x7f12003c;

        public static int VUNGLE_APP_ID = 0x7f12003d;

        public static int WEARABLE_ENABLED = 0x7f12003e;

        public static int app_name = 0x7f120092;

        public static int build_config_package = 0x7f1200a6;

        public static int com_google_firebase_crashlytics_mapping_file_id = 0x7f1200cf;

        public static int default_web_client_id = 0x7f1200e4;

        public static int facebook_app_id = 0x7f1200f1;

        public static int fb_login_protocol_scheme = 0x7f1200f6;

        public static int firebase_database_url = 0x7f1200f9;

        public static int gcm_defaultSenderId = 0x7f1200fa;

        public static int google_api_key = 0x7f1200fb;

        public static int google_app_id = 0x7f1200fc;

        public static int google_crash_reporting_api_key = 0x7f1200fd;

        public static int google_maps_key = 0x7f1200fe;

        public static int google_storage_bucket = 0x7f1200ff;

        public static int partnerKey = 0x7f120173;

        public static int platform = 0x7f12017b;

        public static int project_id = 0x7f12017f;

    }

    public static final class style {
        private style() {

        }

        public static int AppEditTextStyle = 0x7f13000b;

        public static int AppTheme = 0x7f13002d;

        public static int BootTheme = 0x7f13013d;

        public static int Theme_Transparent = 0x7f1302c7;

    }

    public static final class xml {
        private xml() {

        }

        public static int network_security_config = 0x7f150007;

        public static int remote_config_defaults = 0x7f150009;

    }
}
