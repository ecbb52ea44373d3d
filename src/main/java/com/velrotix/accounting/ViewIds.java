/*
 * Gives each of 589 names a fixed int, all public static final, so other code can refer to an
 * identifier by name instead of by its number. The values form one unbroken run that goes up by
 * one from the first field to the last. The fields are listed in character-by-character order of
 * their names, so a value's place in the run matches its name's place in that order. Of the
 * fields, 579 are set inline and are compile-time constants, which compilers copy into the classes
 * that use them. The other ten are blank finals that the static initializer at the end fills in,
 * so any reader loads those ten from this class at run time.
 */
package com.velrotix.accounting;

/**
 * The class holds no instance state, only static fields that cannot change once class
 * initialization ends. Since the class is final it cannot be subclassed, so every reference has
 * the form ViewIds.NAME. When a value set inline changes, classes compiled against the old value
 * keep the old number until they are recompiled, because the constant was copied into them; the
 * ten blank finals do not have this problem.
 */
public final class ViewIds {
    /**
     * Names in upper case come first because upper-case letters sort before lower-case ones in
     * character order. ALT holds the lowest value in the run, 2131296256, and each following field
     * holds exactly one more than the field above it, so BOTTOM_END is 2131296257 and TOP_START is
     * 2131296265.
     */
    public static final int ALT = 2131296256;
    public static final int BOTTOM_END = 2131296257;
    public static final int BOTTOM_START = 2131296258;
    public static final int CTRL = 2131296259;
    public static final int FUNCTION = 2131296260;
    public static final int META = 2131296261;
    public static final int SHIFT = 2131296262;
    public static final int SYM = 2131296263;
    public static final int TOP_END = 2131296264;
    public static final int TOP_START = 2131296265;
    /**
     * The lower-case names start here. above continues the run straight on from TOP_START, going
     * from 2131296265 to 2131296266, because the sequence ignores case boundaries and counts only
     * position in the list.
     */
    public static final int above = 2131296266;
    public static final int accessibility_action_clickable_span = 2131296267;
    /**
     * These 32 numbered fields, from _0 through _31, sort by characters, not by numeric value. As
     * a result, _10 through _19 come straight after _1 and before _2. The suffix says nothing
     * about the value: _1 is 2131296269, while _2 is 2131296280, eleven places later, and _31
     * (2131296293) comes before _4 (2131296294).
     */
    public static final int accessibility_custom_action_0 = 2131296268;
    public static final int accessibility_custom_action_1 = 2131296269;
    public static final int accessibility_custom_action_10 = 2131296270;
    public static final int accessibility_custom_action_11 = 2131296271;
    public static final int accessibility_custom_action_12 = 2131296272;
    public static final int accessibility_custom_action_13 = 2131296273;
    public static final int accessibility_custom_action_14 = 2131296274;
    public static final int accessibility_custom_action_15 = 2131296275;
    public static final int accessibility_custom_action_16 = 2131296276;
    public static final int accessibility_custom_action_17 = 2131296277;
    public static final int accessibility_custom_action_18 = 2131296278;
    public static final int accessibility_custom_action_19 = 2131296279;
    public static final int accessibility_custom_action_2 = 2131296280;
    public static final int accessibility_custom_action_20 = 2131296281;
    public static final int accessibility_custom_action_21 = 2131296282;
    public static final int accessibility_custom_action_22 = 2131296283;
    public static final int accessibility_custom_action_23 = 2131296284;
    public static final int accessibility_custom_action_24 = 2131296285;
    public static final int accessibility_custom_action_25 = 2131296286;
    public static final int accessibility_custom_action_26 = 2131296287;
    public static final int accessibility_custom_action_27 = 2131296288;
    public static final int accessibility_custom_action_28 = 2131296289;
    public static final int accessibility_custom_action_29 = 2131296290;
    public static final int accessibility_custom_action_3 = 2131296291;
    public static final int accessibility_custom_action_30 = 2131296292;
    public static final int accessibility_custom_action_31 = 2131296293;
    public static final int accessibility_custom_action_4 = 2131296294;
    public static final int accessibility_custom_action_5 = 2131296295;
    public static final int accessibility_custom_action_6 = 2131296296;
    public static final int accessibility_custom_action_7 = 2131296297;
    public static final int accessibility_custom_action_8 = 2131296298;
    public static final int accessibility_custom_action_9 = 2131296299;
    public static final int account = 2131296300;
    public static final int account_layout = 2131296301;
    /**
     * account_list has no initializer here and gets 2131296302 in the static block. That value
     * fills the slot between account_layout (2131296301) and account_list_layout (2131296303),
     * which keeps the run unbroken. As a blank final it is not a constant expression, so a switch
     * over an id can use ALT as a case label but not account_list.
     */
    public static final int account_list;
    public static final int account_list_layout = 2131296303;
    public static final int account_name = 2131296304;
    /**
     * action0 sorts before action_bar because the digit '0' comes before '_' in character order.
     * That puts it at 2131296305, ahead of the action_bar group, which runs from 2131296306 to
     * 2131296312.
     */
    public static final int action0 = 2131296305;
    public static final int action_bar = 2131296306;
    public static final int action_bar_activity_content = 2131296307;
    public static final int action_bar_container = 2131296308;
    public static final int action_bar_root = 2131296309;
    public static final int action_bar_spinner = 2131296310;
    public static final int action_bar_subtitle = 2131296311;
    public static final int action_bar_title = 2131296312;
    public static final int action_call = 2131296313;
    public static final int action_container = 2131296314;
    public static final int action_context_bar = 2131296315;
    public static final int action_divider = 2131296316;
    public static final int action_image = 2131296317;
    public static final int action_menu_divider = 2131296318;
    public static final int action_menu_presenter = 2131296319;
    public static final int action_mode_bar = 2131296320;
    public static final int action_mode_bar_stub = 2131296321;
    public static final int action_mode_close_button = 2131296322;
    public static final int action_report = 2131296323;
    public static final int action_settings = 2131296324;
    public static final int action_share = 2131296325;
    public static final int action_text = 2131296326;
    public static final int actions = 2131296327;
    public static final int activity_chooser_view_content = 2131296328;
    public static final int activity_main = 2131296329;
    /**
     * add is a prefix of the names after it, so it sorts first and takes 2131296330. The add_
     * names follow it in order up to add_vendor_button at 2131296340.
     */
    public static final int add = 2131296330;
    public static final int add_account_btn = 2131296331;
    public static final int add_customer_btn = 2131296332;
    public static final int add_customer_layout = 2131296333;
    public static final int add_expense_account_btn = 2131296334;
    public static final int add_expense_button = 2131296335;
    public static final int add_sale_btn = 2131296336;
    public static final int add_shop_image_layout = 2131296337;
    public static final int add_store_name_layout = 2131296338;
    public static final int add_vendor_btn = 2131296339;
    public static final int add_vendor_button = 2131296340;
    public static final int adjust_height = 2131296341;
    public static final int adjust_width = 2131296342;
    public static final int alertTitle = 2131296343;
    public static final int alignBounds = 2131296344;
    public static final int alignMargins = 2131296345;
    public static final int all = 2131296346;
    /**
     * all_transaction_list is the second blank final. The static block gives it 2131296347,
     * between all (2131296346) and always (2131296348). all_transaction_list sorts before always
     * because '_' comes before 'w'.
     */
    public static final int all_transaction_list;
    public static final int always = 2131296348;
    public static final int amount = 2131296349;
    public static final int amount_layout = 2131296350;
    public static final int appBarLayout = 2131296351;
    public static final int async = 2131296352;
    public static final int auto = 2131296353;
    public static final int backgroundView = 2131296354;
    public static final int backup_status_icon = 2131296355;
    public static final int balance_amount = 2131296356;
    public static final int barrier = 2131296357;
    public static final int beginning = 2131296358;
    public static final int below = 2131296359;
    public static final int billDate = 2131296360;
    public static final int bill_number = 2131296361;
    public static final int blocking = 2131296362;
    public static final int bottom = 2131296363;
    public static final int bottom_btn_layout = 2131296364;
    public static final int button = 2131296365;
    public static final int buttonImage = 2131296366;
    public static final int buttonPanel = 2131296367;
    public static final int calculator_input_view = 2131296368;
    public static final int cancel_action = 2131296369;
    public static final int cancel_button = 2131296370;
    public static final int cash_amount = 2131296371;
    public static final int cash_in_btn = 2131296372;
    public static final int cash_layout = 2131296373;
    public static final int cash_out_btn = 2131296374;
    public static final int cash_total = 2131296375;
    public static final int center = 2131296376;
    public static final int center_horizontal = 2131296377;
    public static final int center_vertical = 2131296378;
    public static final int chains = 2131296379;
    public static final int chart_of_accounts = 2131296380;
    public static final int checkbox = 2131296381;
    public static final int checked = 2131296382;
    public static final int cheque = 2131296383;
    public static final int cheque_amount = 2131296384;
    public static final int cheque_amount_label = 2131296385;
    public static final int cheque_btn = 2131296386;
    public static final int cheque_icon = 2131296387;
    public static final int cheque_layout = 2131296388;
    /**
     * cheque_list is a blank final that gets 2131296389 in the static block. That places it
     * between cheque_layout (2131296388) and cheque_number (2131296390), inside the run of cheque_
     * names that starts at cheque (2131296383).
     */
    public static final int cheque_list;
    public static final int cheque_number = 2131296390;
    public static final int cheque_status = 2131296391;
    public static final int cheque_status_image = 2131296392;
    public static final int cheque_transaction_icon = 2131296393;
    /**
     * chip and the three numbered chips come first, then chipGroup, then chip_group. Digits come
     * before upper-case letters, which come before '_', so the values run from 2131296394 for chip
     * to 2131296399 for chip_group.
     */
    public static final int chip = 2131296394;
    public static final int chip1 = 2131296395;
    public static final int chip2 = 2131296396;
    public static final int chip3 = 2131296397;
    public static final int chipGroup = 2131296398;
    public static final int chip_group = 2131296399;
    public static final int chronometer = 2131296400;
    public static final int clear_button = 2131296401;
    public static final int clear_text = 2131296402;
    public static final int clip_horizontal = 2131296403;
    public static final int clip_vertical = 2131296404;
    public static final int collapseActionView = 2131296405;
    public static final int comment = 2131296406;
    public static final int confirm_button = 2131296407;
    public static final int contact = 2131296408;
    public static final int contact_layout = 2131296409;
    public static final int container = 2131296410;
    public static final int content = 2131296411;
    public static final int contentPanel = 2131296412;
    public static final int coordinator = 2131296413;
    public static final int credit = 2131296414;
    public static final int credit_account = 2131296415;
    public static final int credit_btn = 2131296416;
    public static final int credit_label = 2131296417;
    public static final int custom = 2131296418;
    public static final int customPanel = 2131296419;
    public static final int customer_credit_main_label = 2131296420;
    public static final int customer_name_first_char = 2131296421;
    public static final int cut = 2131296422;
    /**
     * The four cw_ fields sort by characters, so cw_180 and cw_270 come before cw_90. cw_90
     * therefore holds the highest value of the four, 2131296426, and cw_0 holds the lowest,
     * 2131296423.
     */
    public static final int cw_0 = 2131296423;
    public static final int cw_180 = 2131296424;
    public static final int cw_270 = 2131296425;
    public static final int cw_90 = 2131296426;
    public static final int dark = 2131296427;
    public static final int date = 2131296428;
    public static final int date_header_text = 2131296429;
    public static final int date_label = 2131296430;
    public static final int date_picker_actions = 2131296431;
    public static final int date_range_layout = 2131296432;
    public static final int date_selection = 2131296433;
    public static final int decor_content_parent = 2131296434;
    public static final int default_activity_button = 2131296435;
    public static final int delete_button = 2131296436;
    public static final int delete_menu = 2131296437;
    public static final int design_bottom_sheet = 2131296438;
    public static final int design_menu_item_action_area = 2131296439;
    public static final int design_menu_item_action_area_stub = 2131296440;
    public static final int design_menu_item_text = 2131296441;
    public static final int design_navigation_view = 2131296442;
    public static final int developing_operation_inputText = 2131296443;
    public static final int dialog_button = 2131296444;
    public static final int dimensions = 2131296445;
    public static final int direct = 2131296446;
    public static final int disableHome = 2131296447;
    public static final int dismissContainer = 2131296448;
    public static final int divider_button = 2131296449;
    public static final int drawer_layout = 2131296450;
    public static final int dropdown_menu = 2131296451;
    public static final int due_date = 2131296452;
    public static final int edit_icon = 2131296453;
    public static final int edit_menu = 2131296454;
    public static final int edit_query = 2131296455;
    public static final int eight_button = 2131296456;
    public static final int end = 2131296457;
    public static final int end_padder = 2131296458;
    public static final int enterAlways = 2131296459;
    public static final int enterAlwaysCollapsed = 2131296460;
    public static final int equal_button = 2131296461;
    public static final int exitUntilCollapsed = 2131296462;
    public static final int expand_activities_button = 2131296463;
    public static final int expanded_menu = 2131296464;
    public static final int expense = 2131296465;
    public static final int expense_amount = 2131296466;
    public static final int expense_btn = 2131296467;
    public static final int expense_date = 2131296468;
    public static final int expense_fab = 2131296469;
    public static final int expense_icon = 2131296470;
    /**
     * expense_list and expense_recycler_view are two blank finals next to each other. The static
     * block gives them 2131296471 and 2131296472. Those two values close the gap between
     * expense_icon (2131296470) and fab_layout (2131296473).
     */
    public static final int expense_list;
    public static final int expense_recycler_view;
    /**
     * fab_layout sorts before fade because 'b' comes before 'd'. It keeps the run going one past
     * the two expense_ blank finals above it.
     */
    public static final int fab_layout = 2131296473;
    public static final int fade = 2131296474;
    public static final int fill = 2131296475;
    public static final int fillWithAnimation = 2131296476;
    public static final int fill_horizontal = 2131296477;
    public static final int fill_vertical = 2131296478;
    public static final int filled = 2131296479;
    public static final int first_layout = 2131296480;
    public static final int fitToContents = 2131296481;
    public static final int five_button = 2131296482;
    public static final int fixed = 2131296483;
    public static final int floating = 2131296484;
    public static final int forever = 2131296485;
    public static final int four_button = 2131296486;
    public static final int fragment_place_holder = 2131296487;
    public static final int ghost_view = 2131296488;
    public static final int ghost_view_holder = 2131296489;
    public static final int gone = 2131296490;
    public static final int gross = 2131296491;
    public static final int group_divider = 2131296492;
    public static final int groups = 2131296493;
    public static final int hello = 2131296494;
    public static final int hideable = 2131296495;
    public static final int home = 2131296496;
    public static final int homeAsUp = 2131296497;
    public static final int horizontal = 2131296498;
    public static final int icon = 2131296499;
    public static final int icon_group = 2131296500;
    public static final int icon_only = 2131296501;
    public static final int ifRoom = 2131296502;
    public static final int image = 2131296503;
    public static final int imageView = 2131296504;
    public static final int image_holder = 2131296505;
    public static final int image_layout = 2131296506;
    public static final int imagesPager = 2131296507;
    public static final int info = 2131296508;
    /**
     * The intl_phone_edit__ names share a prefix, so they sit together at 2131296509 through
     * 2131296513. Where one name is a prefix of another, the shorter name sorts first, so
     * __country comes before __country__item_dialcode.
     */
    public static final int intl_phone_edit__country = 2131296509;
    public static final int intl_phone_edit__country__item_dialcode = 2131296510;
    public static final int intl_phone_edit__country__item_image = 2131296511;
    public static final int intl_phone_edit__country__item_name = 2131296512;
    public static final int intl_phone_edit__phone = 2131296513;
    public static final int invisible = 2131296514;
    public static final int italic = 2131296515;
    public static final int item_count = 2131296516;
    public static final int item_count_label = 2131296517;
    public static final int item_count_layout = 2131296518;
    public static final int item_mc = 2131296519;
    public static final int item_mc_label = 2131296520;
    public static final int item_remark_layout = 2131296521;
    public static final int item_touch = 2131296522;
    public static final int item_touch_helper_previous_elevation = 2131296523;
    public static final int item_touch_label = 2131296524;
    public static final int item_touch_layout = 2131296525;
    public static final int item_wasteage = 2131296526;
    public static final int item_wasteage_label = 2131296527;
    public static final int item_weight = 2131296528;
    public static final int item_weight_label = 2131296529;
    public static final int item_weight_layout = 2131296530;
    public static final int label = 2131296531;
    public static final int labeled = 2131296532;
    public static final int landscape = 2131296533;
    public static final int largeLabel = 2131296534;
    public static final int left = 2131296535;
    public static final int left_layout = 2131296536;
    public static final int light = 2131296537;
    /**
     * line1 and line3 sit next to each other, at 2131296538 and 2131296539. Values step by
     * position in the list, not by the digits inside names.
     */
    public static final int line1 = 2131296538;
    public static final int line3 = 2131296539;
    public static final int linear = 2131296540;
    public static final int linearLayout = 2131296541;
    public static final int listMode = 2131296542;
    public static final int list_item = 2131296543;
    public static final int loader = 2131296544;
    public static final int loading_msg = 2131296545;
    public static final int login = 2131296546;
    public static final int logout = 2131296547;
    public static final int main_card = 2131296548;
    public static final int main_cash_total = 2131296549;
    public static final int main_dash_board = 2131296550;
    public static final int main_layout = 2131296551;
    public static final int main_mc_total_tag = 2131296552;
    public static final int main_mc_unit = 2131296553;
    public static final int mark_cheque_btn_layout = 2131296554;
    public static final int masked = 2131296555;
    public static final int mc_layout = 2131296556;
    public static final int media_actions = 2131296557;
    public static final int message = 2131296558;
    public static final int middle = 2131296559;
    public static final int mini = 2131296560;
    public static final int mobile = 2131296561;
    public static final int mobile_navigation = 2131296562;
    public static final int month_grid = 2131296563;
    public static final int month_navigation_bar = 2131296564;
    public static final int month_navigation_fragment_toggle = 2131296565;
    public static final int month_navigation_next = 2131296566;
    public static final int month_navigation_previous = 2131296567;
    public static final int month_title = 2131296568;
    /**
     * The 21 names that start with mtrl_ follow one another, from 2131296569 to 2131296589. Within
     * them, day_selector_frame comes before days_of_week because '_' sorts before 's'.
     */
    public static final int mtrl_calendar_day_selector_frame = 2131296569;
    public static final int mtrl_calendar_days_of_week = 2131296570;
    public static final int mtrl_calendar_frame = 2131296571;
    public static final int mtrl_calendar_main_pane = 2131296572;
    public static final int mtrl_calendar_months = 2131296573;
    public static final int mtrl_calendar_selection_frame = 2131296574;
    public static final int mtrl_calendar_text_input_frame = 2131296575;
    public static final int mtrl_calendar_year_selector_frame = 2131296576;
    public static final int mtrl_card_checked_layer_id = 2131296577;
    public static final int mtrl_child_content_container = 2131296578;
    public static final int mtrl_internal_children_alpha_tag = 2131296579;
    public static final int mtrl_motion_snapshot_view = 2131296580;
    public static final int mtrl_picker_fullscreen = 2131296581;
    public static final int mtrl_picker_header = 2131296582;
    public static final int mtrl_picker_header_selection_text = 2131296583;
    public static final int mtrl_picker_header_title_and_selection = 2131296584;
    public static final int mtrl_picker_header_toggle = 2131296585;
    public static final int mtrl_picker_text_input_date = 2131296586;
    public static final int mtrl_picker_text_input_range_end = 2131296587;
    public static final int mtrl_picker_text_input_range_start = 2131296588;
    public static final int mtrl_picker_title_text = 2131296589;
    /**
     * multiplication_button sorts before multiply because the two names first differ at 'i'
     * against 'y'. They hold 2131296590 and 2131296591.
     */
    public static final int multiplication_button = 2131296590;
    public static final int multiply = 2131296591;
    public static final int myimageView = 2131296592;
    public static final int name = 2131296593;
    public static final int nav_controller_view_tag = 2131296594;
    public static final int nav_gallery = 2131296595;
    public static final int nav_home = 2131296596;
    public static final int nav_host_fragment = 2131296597;
    public static final int nav_share = 2131296598;
    public static final int nav_tools = 2131296599;
    public static final int nav_view = 2131296600;
    public static final int navigation_header_container = 2131296601;
    public static final int net = 2131296602;
    public static final int never = 2131296603;
    public static final int nine_button = 2131296604;
    public static final int noScroll = 2131296605;
    public static final int no_data_layout = 2131296606;
    public static final int no_data_message = 2131296607;
    public static final int no_transactions_layout = 2131296608;
    public static final int none = 2131296609;
    public static final int normal = 2131296610;
    public static final int notification_background = 2131296611;
    public static final int notification_main_column = 2131296612;
    public static final int notification_main_column_container = 2131296613;
    public static final int now = 2131296614;
    public static final int number_inputText = 2131296615;
    public static final int off = 2131296616;
    public static final int on = 2131296617;
    public static final int one_button = 2131296618;
    public static final int opening_balance = 2131296619;
    public static final int opening_balance_amount = 2131296620;
    public static final int opening_balance_name = 2131296621;
    public static final int otp = 2131296622;
    public static final int outline = 2131296623;
    public static final int packed = 2131296624;
    public static final int parallax = 2131296625;
    public static final int parent = 2131296626;
    public static final int parentPanel = 2131296627;
    public static final int parent_matrix = 2131296628;
    public static final int password_toggle = 2131296629;
    public static final int pay_btn = 2131296630;
    public static final int pay_layout = 2131296631;
    public static final int payable_amount = 2131296632;
    public static final int payment_btn = 2131296633;
    public static final int payment_message_layout = 2131296634;
    public static final int pdfView = 2131296635;
    public static final int peekHeight = 2131296636;
    public static final int percent = 2131296637;
    public static final int pic_contact_image = 2131296638;
    public static final int pin = 2131296639;
    public static final int point_button = 2131296640;
    public static final int portrait = 2131296641;
    public static final int process_cheque_btn = 2131296642;
    public static final int progressBar = 2131296643;
    public static final int progressBar1 = 2131296644;
    public static final int progress_circular = 2131296645;
    public static final int progress_horizontal = 2131296646;
    public static final int purchase = 2131296647;
    public static final int purchase_amount = 2131296648;
    public static final int purchase_amount_label = 2131296649;
    public static final int purchase_btn = 2131296650;
    public static final int purchase_date = 2131296651;
    public static final int purchase_fab = 2131296652;
    public static final int purchase_icon = 2131296653;
    /**
     * purchase_recycler_view is a blank final. The static block gives it 2131296654, between
     * purchase_icon (2131296653) and radial (2131296655).
     */
    public static final int purchase_recycler_view;
    public static final int radial = 2131296655;
    public static final int radio = 2131296656;
    public static final int receivable_amount = 2131296657;
    public static final int receive_btn = 2131296658;
    public static final int receive_layout = 2131296659;
    /**
     * recycler_view gets 2131296660 in the static block. That value fits between receive_layout
     * (2131296659) and remark (2131296661), so the run stays gapless.
     */
    public static final int recycler_view;
    public static final int remark = 2131296661;
    public static final int remark_label = 2131296662;
    public static final int report_title_head = 2131296663;
    public static final int reports_btn = 2131296664;
    public static final int resend_otp = 2131296665;
    public static final int resend_otp_layout = 2131296666;
    public static final int restart = 2131296667;
    public static final int retry_btn = 2131296668;
    public static final int reverse = 2131296669;
    public static final int right = 2131296670;
    public static final int right_icon = 2131296671;
    public static final int right_layout = 2131296672;
    public static final int right_side = 2131296673;
    public static final int rootContainer = 2131296674;
    public static final int rounded = 2131296675;
    public static final int row_index_key = 2131296676;
    public static final int salary_icon = 2131296677;
    public static final int sale = 2131296678;
    public static final int sale_btn = 2131296679;
    public static final int sale_fab = 2131296680;
    public static final int sale_icon = 2131296681;
    /**
     * sale_list is a blank final set to 2131296682 in the static block, after sale_icon
     * (2131296681). Reading it from another class makes this class initialize first if it has not
     * done so yet. Reading a constant set inline, such as sale_icon, does not do this.
     */
    public static final int sale_list;
    public static final int save_non_transition_alpha = 2131296683;
    public static final int save_overlay_view = 2131296684;
    public static final int scale = 2131296685;
    public static final int screen = 2131296686;
    public static final int scroll = 2131296687;
    public static final int scrollIndicatorDown = 2131296688;
    public static final int scrollIndicatorUp = 2131296689;
    /**
     * scrollView comes before scrollable because upper-case 'V' sorts before lower-case 'a'. This
     * is the same rule that puts chipGroup before chip_group.
     */
    public static final int scrollView = 2131296690;
    public static final int scrollable = 2131296691;
    public static final int search = 2131296692;
    public static final int search_badge = 2131296693;
    public static final int search_bar = 2131296694;
    public static final int search_button = 2131296695;
    public static final int search_close_btn = 2131296696;
    public static final int search_edit_frame = 2131296697;
    public static final int search_go_btn = 2131296698;
    public static final int search_mag_icon = 2131296699;
    public static final int search_plate = 2131296700;
    public static final int search_src_text = 2131296701;
    public static final int search_voice_btn = 2131296702;
    public static final int second_layout = 2131296703;
    public static final int select_dialog_listview = 2131296704;
    public static final int selected = 2131296705;
    public static final int seven_button = 2131296706;
    public static final int shareLinearLayout = 2131296707;
    public static final int share_btn = 2131296708;
    public static final int share_layout = 2131296709;
    public static final int shimmer_view_container = 2131296710;
    public static final int shop_name = 2131296711;
    public static final int shop_phone = 2131296712;
    public static final int shortcut = 2131296713;
    public static final int showCustom = 2131296714;
    public static final int showHome = 2131296715;
    public static final int showTitle = 2131296716;
    public static final int six_button = 2131296717;
    public static final int skipCollapsed = 2131296718;
    public static final int slide = 2131296719;
    public static final int smallLabel = 2131296720;
    public static final int snack_bar_icon = 2131296721;
    public static final int snackbar_action = 2131296722;
    public static final int snackbar_text = 2131296723;
    public static final int snap = 2131296724;
    public static final int snapMargins = 2131296725;
    public static final int spacer = 2131296726;
    public static final int split_action_bar = 2131296727;
    public static final int spread = 2131296728;
    public static final int spread_inside = 2131296729;
    public static final int src_atop = 2131296730;
    public static final int src_in = 2131296731;
    public static final int src_over = 2131296732;
    public static final int standard = 2131296733;
    public static final int start = 2131296734;
    public static final int status = 2131296735;
    public static final int status_bar_latest_event_content = 2131296736;
    public static final int store_name = 2131296737;
    public static final int stretch = 2131296738;
    public static final int submenuarrow = 2131296739;
    public static final int submit_area = 2131296740;
    public static final int submit_button = 2131296741;
    public static final int subtraction_button = 2131296742;
    public static final int sum_button = 2131296743;
    public static final int switch1 = 2131296744;
    public static final int sync_icon = 2131296745;
    public static final int tabMode = 2131296746;
    public static final int tabs = 2131296747;
    public static final int tag = 2131296748;
    /**
     * The tag_ names sit together from 2131296749 to 2131296756. They follow tag itself at
     * 2131296748, because a name that is a prefix of others sorts before them.
     */
    public static final int tag_accessibility_actions = 2131296749;
    public static final int tag_accessibility_clickable_spans = 2131296750;
    public static final int tag_accessibility_heading = 2131296751;
    public static final int tag_accessibility_pane_title = 2131296752;
    public static final int tag_screen_reader_focusable = 2131296753;
    public static final int tag_transition_group = 2131296754;
    public static final int tag_unhandled_key_event_manager = 2131296755;
    public static final int tag_unhandled_key_listeners = 2131296756;
    public static final int take_photo = 2131296757;
    public static final int test_checkbox_android_button_tint = 2131296758;
    public static final int test_checkbox_app_button_tint = 2131296759;
    public static final int test_radiobutton_android_button_tint = 2131296760;
    public static final int test_radiobutton_app_button_tint = 2131296761;
    /**
     * text, text2 and the camel-case text names come before text_gallery, and the text_ names come
     * before textinput_counter. This follows the order digits, then upper case, then '_', then
     * lower case, so textinput_counter falls at 2131296777.
     */
    public static final int text = 2131296762;
    public static final int text2 = 2131296763;
    public static final int textEnd = 2131296764;
    public static final int textSpacerNoButtons = 2131296765;
    public static final int textSpacerNoTitle = 2131296766;
    public static final int textStart = 2131296767;
    public static final int textView = 2131296768;
    public static final int text_gallery = 2131296769;
    public static final int text_home = 2131296770;
    public static final int text_input_end_icon = 2131296771;
    public static final int text_input_start_icon = 2131296772;
    public static final int text_send = 2131296773;
    public static final int text_share = 2131296774;
    public static final int text_slideshow = 2131296775;
    public static final int text_tools = 2131296776;
    public static final int textinput_counter = 2131296777;
    public static final int textinput_error = 2131296778;
    public static final int textinput_helper_text = 2131296779;
    public static final int textinput_placeholder = 2131296780;
    public static final int textinput_prefix_text = 2131296781;
    public static final int textinput_suffix_text = 2131296782;
    public static final int then = 2131296783;
    public static final int three_button = 2131296784;
    public static final int thumbnail = 2131296785;
    public static final int time = 2131296786;
    public static final int timer = 2131296787;
    public static final int title = 2131296788;
    public static final int titleDividerNoCustom = 2131296789;
    public static final int title_template = 2131296790;
    /**
     * toolbar is a blank final. The static block gives it 2131296791, the slot between
     * title_template (2131296790) and top (2131296792).
     */
    public static final int toolbar;
    public static final int top = 2131296792;
    public static final int topPanel = 2131296793;
    public static final int top_data_layout = 2131296794;
    public static final int total_amount = 2131296795;
    public static final int total_payable = 2131296796;
    public static final int touch_outside = 2131296797;
    public static final int transaction_amount = 2131296798;
    public static final int transaction_comment = 2131296799;
    public static final int transaction_date = 2131296800;
    public static final int transaction_header_text = 2131296801;
    public static final int transaction_icon = 2131296802;
    public static final int transaction_image = 2131296803;
    public static final int transaction_side_bar_with_color = 2131296804;
    public static final int transaction_sub_text = 2131296805;
    public static final int transaction_success_layout = 2131296806;
    public static final int transaction_text = 2131296807;
    public static final int transfer_image = 2131296808;
    public static final int transfer_label = 2131296809;
    public static final int transitionImageContainer = 2131296810;
    public static final int transitionImageView = 2131296811;
    public static final int transition_current_scene = 2131296812;
    public static final int transition_layout_save = 2131296813;
    public static final int transition_position = 2131296814;
    public static final int transition_scene_layoutid_cache = 2131296815;
    public static final int transition_transform = 2131296816;
    public static final int two_button = 2131296817;
    public static final int two_zero_button = 2131296818;
    public static final int type_name_label = 2131296819;
    public static final int unchecked = 2131296820;
    public static final int uniform = 2131296821;
    public static final int unlabeled = 2131296822;
    public static final int up = 2131296823;
    public static final int upgrade_btn = 2131296824;
    public static final int upgrade_price = 2131296825;
    public static final int useLogo = 2131296826;
    public static final int vendorName = 2131296827;
    /**
     * vendor_list gets 2131296828 in the static block. vendorName (2131296827) comes just before
     * it, since 'N' sorts before '_'.
     */
    public static final int vendor_list;
    public static final int vendor_name = 2131296829;
    public static final int vendor_name_label = 2131296830;
    public static final int vendor_phone = 2131296831;
    public static final int vendor_phone_label = 2131296832;
    public static final int vertical = 2131296833;
    public static final int viewPager = 2131296834;
    public static final int view_offset_helper = 2131296835;
    public static final int visible = 2131296836;
    public static final int wide = 2131296837;
    public static final int widget_icon = 2131296838;
    public static final int withText = 2131296839;
    public static final int withinBounds = 2131296840;
    public static final int wrap = 2131296841;
    public static final int wrap_content = 2131296842;
    public static final int zero_button = 2131296843;
    /**
     * zero_corner_chip ends the run at 2131296844. 2131296844 minus 2131296256, plus one, gives
     * 589, the number of fields, so the run has no gaps and no value appears twice. Keeping both
     * the name order and the unbroken run when a name is added means every field after it moves up
     * by one.
     */
    public static final int zero_corner_chip = 2131296844;

    // Assigned here rather than inline, so these ids are not compile-time constants.
    static {
        // The ten assignments run once, in the order written, while the class initializes. Java
        // requires each blank final to be assigned exactly once here: leaving one out, or
        // assigning one twice, does not compile. Each value here is the one missing from the run
        // at that field's place in the list, so the sequence stays unbroken across both kinds of
        // field.
        account_list = 2131296302;
        all_transaction_list = 2131296347;
        cheque_list = 2131296389;
        expense_list = 2131296471;
        expense_recycler_view = 2131296472;
        purchase_recycler_view = 2131296654;
        recycler_view = 2131296660;
        sale_list = 2131296682;
        // toolbar's 2131296791 and vendor_list's 2131296828 are the two highest values set here.
        // They are still well inside the run that ends at 2131296844, so no blank final extends
        // it.
        toolbar = 2131296791;
        vendor_list = 2131296828;
    }
}
