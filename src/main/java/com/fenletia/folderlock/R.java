package com.fenletia.folderlock;

public final class R {
    private R() {
    }

    public static final class attr {
        public static int tags_icon = 2130904227;

        private attr() {
        }
    }

    public static final class color {
        public static int background_dark = 2131034141;
        public static int blue = 2131034146;
        public static int colorAccent = 2131034165;
        public static int colorPrimary = 2131034166;
        public static int colorPrimaryDark = 2131034167;
        public static int dialog_bg_color = 2131034217;
        public static int dialog_content_color = 2131034218;
        public static int golden = 2131034227;
        public static int ic_launcher_background = 2131034230;
        public static int icon_color = 2131034231;
        public static int list_longpressed = 2131034232;
        public static int list_pressed = 2131034233;
        public static int list_unpressed = 2131034234;
        public static int white = 2131035084;

        private color() {
        }
    }

    public static final class dimen {
        public static int margin_large = 2131100423;
        public static int margin_medium = 2131100424;
        public static int margin_small = 2131100425;

        private dimen() {
        }
    }

    public static final class drawable {
        public static int application = 2131165307;
        public static int buton_rounded = 2131165318;
        public static int button_cell_pressed = 2131165319;
        public static int button_cell_unpressed = 2131165320;
        public static int category_circular_bg = 2131165321;
        public static int circular_bg_transparent = 2131165322;
        public static int file_document_outline = 2131165347;
        public static int file_multiple_outline = 2131165348;
        public static int gradient_background = 2131165351;
        public static int ic_check_filled = 2131165359;
        public static int ic_clear_black_24dp = 2131165361;
        public static int ic_label_outline_black_18dp = 2131165366;
        public static int ic_launcher_background = 2131165367;
        public static int ic_launcher_foreground = 2131165368;
        public static int ic_phone_android = 2131165377;
        public static int ic_phone_android_black = 2131165378;
        public static int ic_sd_card_black = 2131165379;
        public static int ic_sd_card_white = 2131165380;
        public static int ic_sort_white = 2131165382;
        public static int icon = 2131165383;
        public static int list_selector = 2131165384;
        public static int list_selector_longpress = 2131165385;
        public static int loading_screen = 2131165386;
        public static int login_cell = 2131165387;
        public static int music = 2131165447;
        public static int progress_popup_bg = 2131165464;
        public static int ripple_bg = 2131165465;
        public static int rounded_background = 2131165466;
        public static int rounded_background_light = 2131165467;
        public static int rounded_view_newside = 2131165468;
        public static int sd_bg = 2131165469;
        public static int storage_selected = 2131165470;
        public static int storage_unselected = 2131165471;
        public static int two_side_round_corner = 2131165475;

        private drawable() {
        }
    }

    public static final class id {
        public static int LinearLayout01 = 2131230725;
        public static int action_settings = 2131230789;
        public static int ad_advertiser = 2131230793;
        public static int ad_app_icon = 2131230794;
        public static int ad_body = 2131230795;
        public static int ad_call_to_action = 2131230796;
        public static int ad_headline = 2131230797;
        public static int ad_media = 2131230798;
        public static int ad_price = 2131230799;
        public static int ad_stars = 2131230800;
        public static int ad_store = 2131230801;
        public static int allAppsTV = 2131230809;
        public static int allAudiosTV = 2131230810;
        public static int allDocumentsTV = 2131230811;
        public static int allFilesContainer = 2131230812;
        public static int allFilesTV = 2131230813;
        public static int allPhotosTV = 2131230814;
        public static int allVideosTV = 2131230816;
        public static int alphaLayer = 2131230817;
        public static int appinstall_app_icon = 2131230823;
        public static int appinstall_body = 2131230824;
        public static int appinstall_call_to_action = 2131230825;
        public static int appinstall_headline = 2131230826;
        public static int appinstall_media = 2131230827;
        public static int appinstall_price = 2131230828;
        public static int appinstall_stars = 2131230829;
        public static int appinstall_store = 2131230830;
        public static int applicationContainer = 2131230831;
        public static int applySorting = 2131230832;
        public static int ascendingRB = 2131230835;
        public static int audioContainer = 2131230837;
        public static int bottom_inset_view = 2131230854;
        public static int btnChangePassword = 2131230864;
        public static int btnRateApp = 2131230865;
        public static int btnSave = 2131230866;
        public static int btnSecurityQuestions = 2131230867;
        public static int button_delete = 2131230869;
        public static int button_forward = 2131230870;
        public static int button_forword = 2131230871;
        public static int button_pass = 2131230872;
        public static int button_previous = 2131230873;
        public static int button_restore = 2131230874;
        public static int button_share = 2131230875;
        public static int button_start = 2131230876;
        public static int cardFeedback = 2131230880;
        public static int cardSecurity = 2131230881;
        public static int cardSecurityQuestions = 2131230882;
        public static int categoryContainer = 2131230884;
        public static int categoryTV = 2131230885;
        public static int checkLayer = 2131230894;
        public static int close_view = 2131230903;
        public static int content_frame = 2131230912;
        public static int dateTV = 2131230924;
        public static int date_time = 2131230926;
        public static int descendingRB = 2131230933;
        public static int divider = 2131230947;
        public static int documentContainer = 2131230948;
        public static int editText2 = 2131230963;
        public static int editText_mail = 2131230964;
        public static int edit_search = 2131230966;
        public static int etA1 = 2131230976;
        public static int etA2 = 2131230977;
        public static int etA3 = 2131230978;
        public static int etA4 = 2131230979;
        public static int etA5 = 2131230980;
        public static int etAnswer1 = 2131230981;
        public static int etAnswer2 = 2131230982;
        public static int exitBtn = 2131230983;
        public static int exitLayoutContainer = 2131230984;
        public static int fileExplorerRecyclerView = 2131230989;
        public static int filerView = 2131230990;
        public static int fl_adplaceholder = 2131231001;
        public static int folderCount = 2131231004;
        public static int folderName = 2131231005;
        public static int folderNameRB = 2131231006;
        public static int folderRootContainer = 2131231007;
        public static int frameLayout1 = 2131231010;
        public static int grid2 = 2131231019;
        public static int grid_image = 2131231020;
        public static int grid_text = 2131231021;
        public static int grid_view = 2131231022;
        public static int header = 2131231026;
        public static int im = 2131231042;
        public static int image = 2131231043;
        public static int imageSlider = 2131231044;
        public static int imageView1 = 2131231045;
        public static int importingFileContainer = 2131231047;
        public static int internalStorage = 2131231051;
        public static int itemCountHeaderTV = 2131231055;
        public static int item_delete = 2131231056;
        public static int item_lock = 2131231057;
        public static int item_restore = 2131231058;
        public static int item_search = 2131231059;
        public static int item_setting = 2131231060;
        public static int item_size = 2131231061;
        public static int item_sort = 2131231062;
        public static int lid = 2131231071;
        public static int lid1 = 2131231072;
        public static int line = 2131231074;
        public static int list = 2131231078;
        public static int listView1 = 2131231080;
        public static int list_view = 2131231082;
        public static int loading = 2131231083;
        public static int logo_image = 2131231084;
        public static int ltop = 2131231085;
        public static int ltop1 = 2131231086;
        public static int mainCategoryContainer = 2131231088;
        public static int maybelater = 2131231114;
        public static int maybelay = 2131231115;
        public static int menu_item_card_view = 2131231116;
        public static int menu_select = 2131231117;
        public static int menu_up = 2131231118;
        public static int message = 2131231119;
        public static int movingFileContainer = 2131231129;
        public static int movingFileLabel = 2131231130;
        public static int nativeAdView = 2131231154;
        public static int negativeBtn = 2131231165;
        public static int noItemFound = 2131231169;
        public static int notInlay = 2131231175;
        public static int notInterested = 2131231176;
        public static int pager = 2131231207;
        public static int photoContainer = 2131231218;
        public static int photoCountRB = 2131231219;
        public static int positiveBtn = 2131231222;
        public static int radioGroupCriteria = 2131231228;
        public static int radioGroupOrder = 2131231229;
        public static int ratingBar1 = 2131231230;
        public static int recovery = 2131231232;
        public static int recovery_text = 2131231233;
        public static int rl = 2131231242;
        public static int root_file_browser = 2131231243;
        public static int root_launch_first = 2131231244;
        public static int root_locker_activity = 2131231245;
        public static int root_main_activity = 2131231246;
        public static int root_security_questions = 2131231247;
        public static int root_settings = 2131231248;
        public static int root_splash_activity = 2131231249;
        public static int sdLayer = 2131231262;
        public static int sdStorage = 2131231263;
        public static int securityQuestionsStatus = 2131231274;
        public static int selectedFileCategoryTV = 2131231277;
        public static int settingsSubtitle = 2131231279;
        public static int settingsTitle = 2131231280;
        public static int slide_play = 2131231291;
        public static int slideplay = 2131231292;
        public static int storageChooser = 2131231318;
        public static int storageSelectionContainer = 2131231319;
        public static int storageSelectionSeperator = 2131231320;
        public static int tabLayout = 2131231325;
        public static int textView1 = 2131231347;
        public static int textView_app_name = 2131231348;
        public static int textView_folder_name = 2131231349;
        public static int textView_folder_name11 = 2131231350;
        public static int textView_hint = 2131231351;
        public static int text_hint = 2131231352;
        public static int thumbnail = 2131231362;
        public static int title = 2131231364;
        public static int titlec = 2131231367;
        public static int titlenew = 2131231368;
        public static int toolbar = 2131231370;
        public static int toolbar_title = 2131231371;
        public static int toplay_view = 2131231375;
        public static int transparentView = 2131231387;
        public static int tvQ1 = 2131231389;
        public static int tvQ2 = 2131231390;
        public static int tvQ3 = 2131231391;
        public static int tvQ4 = 2131231392;
        public static int tvQ5 = 2131231393;
        public static int tvQuestion1 = 2131231394;
        public static int tvQuestion2 = 2131231395;
        public static int videoContainer = 2131231403;

        private id() {
        }
    }

    public static final class layout {
        public static int activity_file_browser = 2131427356;
        public static int activity_helper = 2131427357;
        public static int activity_launch_first = 2131427358;
        public static int activity_locked_folder = 2131427359;
        public static int activity_locker = 2131427360;
        public static int activity_main = 2131427361;
        public static int activity_photo_viewer = 2131427362;
        public static int activity_security_questions = 2131427363;
        public static int activity_settings = 2131427364;
        public static int activity_splash = 2131427365;
        public static int ad_app_install = 2131427366;
        public static int ad_unified = 2131427367;
        public static int button_row = 2131427371;
        public static int dialog_security_verify = 2131427388;
        public static int edit_search = 2131427389;
        public static int exit_dialog_layout = 2131427390;
        public static int exit_lay = 2131427391;
        public static int file_browser = 2131427392;
        public static int file_explorer_row = 2131427393;
        public static int fragment_file_explorer = 2131427394;
        public static int fragment_locked_file_explorer = 2131427395;
        public static int fragment_settings = 2131427396;
        public static int grid_items = 2131427397;
        public static int item_pager_image = 2131427400;
        public static int list_item = 2131427401;
        public static int my_pic = 2131427455;
        public static int photo_viewer_pager_row = 2131427463;
        public static int rating_view = 2131427464;
        public static int rename_dialog = 2131427465;

        private layout() {
        }
    }

    public static final class menu {
        public static int file_browser = 2131558400;
        public static int file_browser_menu = 2131558401;
        public static int launch_first = 2131558402;
        public static int locked_folder = 2131558403;
        public static int main_menu = 2131558404;

        private menu() {
        }
    }

    public static final class mipmap {
        public static int check = 2131623936;
        public static int circle = 2131623937;
        public static int file_icon = 2131623938;
        public static int folder = 2131623939;
        public static int folder_icon = 2131623940;
        public static int folder_icon_light = 2131623941;
        public static int ic_action_next_item = 2131623942;
        public static int ic_action_previous_item = 2131623943;
        public static int ic_action_settings = 2131623944;
        public static int ic_action_share = 2131623945;
        public static int ic_collections = 2131623946;
        public static int ic_delete = 2131623947;
        public static int ic_file = 2131623948;
        public static int ic_folder_white = 2131623949;
        public static int ic_launcher = 2131623950;
        public static int ic_launcher_foreground = 2131623951;
        public static int ic_launcher_round = 2131623952;
        public static int ic_lock = 2131623953;
        public static int ic_lock_open = 2131623954;
        public static int ic_otherfile = 2131623955;
        public static int ic_search = 2131623956;
        public static int ic_slideshow = 2131623957;
        public static int logo = 2131623958;
        public static int music_icon = 2131623959;
        public static int no_thumbnail = 2131623960;
        public static int play_icon = 2131623961;
        public static int stop_icon = 2131623962;
        public static int up = 2131623963;

        private mipmap() {
        }
    }

    public static final class string {
        public static int All_Folders = 2131755008;
        public static int Cancel = 2131755009;
        public static int Confirm = 2131755010;
        public static int Delete = 2131755011;
        public static int Deleting_Folder = 2131755012;
        public static int Enter_Passcode_First = 2131755013;
        public static int Enter_Password = 2131755014;
        public static int Hide_Folders = 2131755015;
        public static int Lock = 2131755016;
        public static int Lock_File = 2131755017;
        public static int Locking_please_wait = 2131755018;
        public static int No_Internet = 2131755019;
        public static int Others = 2131755020;
        public static int Passcode = 2131755021;
        public static int Password_Mismatch = 2131755022;
        public static int Password_Recovery_Mail = 2131755023;
        public static int Pictures = 2131755024;
        public static int Rate_FolderLock = 2131755025;
        public static int ReEnter_Passcode = 2131755026;
        public static int Recommend = 2131755027;
        public static int Recover_Passcode = 2131755028;
        public static int Recovery_Email = 2131755029;
        public static int Restore = 2131755030;
        public static int Restoring_Folders = 2131755031;
        public static int Select_atleast_one = 2131755032;
        public static int Sending_Message = 2131755033;
        public static int Set = 2131755034;
        public static int User_Settings = 2131755035;
        public static int Videos = 2131755036;
        public static int action_settings = 2131755064;
        public static int ad_attribution = 2131755065;
        public static int admob_ads_app_id = 2131755066;
        public static int admob_ads_interstitial_id = 2131755067;
        public static int album_sorting_criteria_label = 2131755068;
        public static int album_sorting_order_label = 2131755069;
        public static int appOpen_ad_id = 2131755071;
        public static int app_name = 2131755072;
        public static int app_name_subtitle = 2131755073;
        public static int application = 2131755075;
        public static int audios = 2131755076;
        public static int change_loc = 2131755089;
        public static int create_password = 2131755113;
        public static int delete_message = 2131755114;
        public static int dmess = 2131755115;
        public static int documents = 2131755116;
        public static int dtitle = 2131755117;
        public static int email_id = 2131755118;
        public static int empty_directory = 2131755119;
        public static int enter_new_password = 2131755120;
        public static int exit_btn_label = 2131755123;
        public static int exit_message = 2131755124;
        public static int file_browser = 2131755131;
        public static int file_category = 2131755132;
        public static int file_category_all = 2131755133;
        public static int file_manager = 2131755134;
        public static int forgot_passcode_reset_btn = 2131755135;
        public static int forgot_passcode_reset_link = 2131755136;
        public static int forgot_passcode_reset_msg = 2131755137;
        public static int forgot_passcode_title = 2131755138;
        public static int get_started = 2131755139;
        public static int google_play = 2131755140;
        public static int importing_file = 2131755143;
        public static int improve_through_rating = 2131755144;
        public static int item = 2131755145;
        public static int items = 2131755147;
        public static int locked_folder = 2131755148;
        public static int long_press = 2131755149;
        public static int moving_file = 2131755189;
        public static int myltr = 2131755256;
        public static int need_permission_negative_label = 2131755262;
        public static int need_permission_postive_label = 2131755263;
        public static int need_permission_title = 2131755264;
        public static int no_handler = 2131755265;
        public static int not_valid_mail = 2131755266;
        public static int not_writable = 2131755267;
        public static int nothing_found = 2131755268;
        public static int notint = 2131755272;
        public static int ok = 2131755281;
        public static int out_of = 2131755282;
        public static int password_send = 2131755283;
        public static int password_short = 2131755284;
        public static int path_not_exist = 2131755286;
        public static int permission_denied_msg = 2131755291;
        public static int permission_denied_negative_label_11 = 2131755292;
        public static int permission_denied_negative_label_33 = 2131755293;
        public static int permission_denied_positive_label = 2131755294;
        public static int permission_rationale_msg = 2131755295;
        public static int promote_app_url = 2131755296;
        public static int rate = 2131755297;
        public static int recovery_mail_get_url = 2131755298;
        public static int recovery_mail_post_url = 2131755299;
        public static int restore_to = 2131755300;
        public static int sd_wrong_permission_cancel = 2131755308;
        public static int sd_wrong_permission_msg = 2131755309;
        public static int sd_wrong_permission_msg_import = 2131755310;
        public static int sd_wrong_permission_ok = 2131755311;
        public static int sd_wrong_permission_title = 2131755312;
        public static int search = 2131755313;
        public static int security_answer_hint = 2131755318;
        public static int security_answers_not_set_msg = 2131755319;
        public static int security_answers_not_set_title = 2131755320;
        public static int security_q_0 = 2131755321;
        public static int security_q_1 = 2131755322;
        public static int security_q_2 = 2131755323;
        public static int security_q_3 = 2131755324;
        public static int security_q_4 = 2131755325;
        public static int security_questions_desc = 2131755326;
        public static int security_questions_fill_all = 2131755327;
        public static int security_questions_save = 2131755328;
        public static int security_questions_saved = 2131755329;
        public static int security_questions_setup_cta = 2131755330;
        public static int security_questions_status_not_set = 2131755331;
        public static int security_questions_status_set = 2131755332;
        public static int security_questions_title = 2131755333;
        public static int security_verify_desc = 2131755334;
        public static int security_verify_submit = 2131755335;
        public static int security_verify_title = 2131755336;
        public static int security_verify_wrong = 2131755337;
        public static int selected = 2131755338;
        public static int settings_change_passcode_cta = 2131755339;
        public static int settings_rate_cta = 2131755340;
        public static int settings_recovery_email_not_set = 2131755341;
        public static int settings_update_email_cta = 2131755342;
        public static int slideplay_started = 2131755345;
        public static int slideplay_stopped = 2131755346;
        public static int sort_filter = 2131755347;
        public static int tap = 2131755349;
        public static int unhide_message = 2131755350;
        public static int unsupported_file = 2131755351;
        public static int update_mail = 2131755352;
        public static int update_passcode = 2131755353;
        public static int valid_email = 2131755354;

        private string() {
        }
    }

    public static final class style {
        public static int AppTheme = 2131820555;
        public static int AppTheme_AdAttribution = 2131820556;
        public static int AppTheme_Toolbar = 2131820557;
        public static int LoadingTheme = 2131820840;

        private style() {
        }
    }

    public static final class xml {
        public static int data_extraction_rules = 2131951616;
        public static int file_paths = 2131951617;
        public static int network_security_config = 2131951623;
        public static int settings = 2131951624;

        private xml() {
        }
    }
}
