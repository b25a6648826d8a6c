/*
 * Integer resource identifiers sorted into nested holder classes by kind: view ids, layouts,
 * menus, strings and drawables, read as ResourceIds.Ids.fb_delete and so on. Fields declared with
 * a literal are compile-time constants, so the compiler copies their values into every class that
 * reads them. The fb_ fields declared without a value are blank finals set in their holder's
 * static block, and readers fetch them from the holder at run time. Both kinds give a caller the
 * same int, but only the literal kind may serve as a switch case label.
 */
package com.obrerio.filebrowser;

/**
 * The outer class has no fields or methods of its own; each nested class is public, static and
 * final, so it is reached without any ResourceIds instance and cannot be subclassed.
 */
public final class ResourceIds {
	/**
	 * View ids. Several names here recur in Strings with other values, for instance fb_delete,
	 * fb_info, fb_name, fb_size and fb_write, so a caller has to qualify the group, as
	 * Ids.fb_info, to get the intended number.
	 */
	public final static class Ids {
		/**
		 * With an initializer this field is a constant expression: a switch on a view id can use
		 * it as a case label, and reading it from another class neither touches Ids at run time
		 * nor triggers its initialization.
		 */
		public static final int action0 = 0x7f090002;
		public static final int action_bar = 0x7f090003;
		public static final int action_bar_activity_content = 0x7f090004;
		public static final int action_bar_container = 0x7f090005;
		public static final int action_bar_root = 0x7f090006;
		public static final int action_bar_spinner = 0x7f090007;
		public static final int action_bar_subtitle = 0x7f090008;
		public static final int action_bar_title = 0x7f090009;
		public static final int action_container = 0x7f09000a;
		public static final int action_context_bar = 0x7f09000b;
		public static final int action_divider = 0x7f09000c;
		public static final int action_image = 0x7f09000d;
		public static final int action_menu_divider = 0x7f09000e;
		public static final int action_menu_presenter = 0x7f09000f;
		public static final int action_mode_bar = 0x7f090010;
		public static final int action_mode_bar_stub = 0x7f090011;
		public static final int action_mode_close_button = 0x7f090012;
		public static final int action_text = 0x7f090013;
		public static final int actions = 0x7f090014;
		public static final int activity_chooser_view_content = 0x7f090015;
		public static final int add = 0x7f090017;
		public static final int alertTitle = 0x7f09001c;
		public static final int always = 0x7f090021;
		public static final int beginning = 0x7f090025;
		public static final int bottom = 0x7f090026;
		public static final int buttonPanel = 0x7f090027;
		public static final int cancel_action = 0x7f090028;
		public static final int checkbox = 0x7f09002d;
		public static final int chronometer = 0x7f09002e;
		public static final int collapseActionView = 0x7f090032;
		public static final int contentPanel = 0x7f090035;
		public static final int custom = 0x7f090038;
		public static final int customPanel = 0x7f090039;
		public static final int decor_content_parent = 0x7f09003b;
		public static final int default_activity_button = 0x7f09003c;
		public static final int disableHome = 0x7f090044;
		public static final int edit_query = 0x7f090049;
		public static final int end = 0x7f09004a;
		public static final int end_padder = 0x7f09004b;
		public static final int expand_activities_button = 0x7f090050;
		public static final int expanded_menu = 0x7f090051;
		/**
		 * Having no initializer makes fb_button_add a blank final; the static block below must
		 * assign it exactly once, and the compiler rejects the class if it stays unassigned or
		 * gets a second assignment.
		 */
		public static final int fb_button_add;
		public static final int fb_button_back;
		public static final int fb_button_home;
		/**
		 * Because fb_button_layout and its fb_ neighbours are not constant expressions, code that
		 * dispatches on a clicked view's id cannot write them as switch case labels and has to
		 * compare them in if or else branches.
		 */
		public static final int fb_button_layout;
		/**
		 * Same name as Strings.fb_delete; here it is 0x7f090056, there 0x7f0e0066, so mixing up
		 * the two groups compiles without complaint and hands the other group's number to the
		 * lookup.
		 */
		public static final int fb_delete;
		public static final int fb_edit_file_name;
		public static final int fb_exec;
		public static final int fb_grid_files;
		public static final int fb_hidden;
		public static final int fb_image_file_type;
		public static final int fb_info;
		public static final int fb_layout_filename;
		public static final int fb_location;
		public static final int fb_modified;
		public static final int fb_name;
		public static final int fb_read;
		public static final int fb_rename;
		public static final int fb_share;
		public static final int fb_size;
		public static final int fb_text_extension;
		public static final int fb_text_filename;
		public static final int fb_text_path;
		public static final int fb_text_title;
		public static final int fb_type;
		public static final int fb_write;
		/**
		 * home and homeAsUp are fields separate from fb_button_home; only the fb_ field takes its
		 * value from the static block.
		 */
		public static final int home = 0x7f090074;
		public static final int homeAsUp = 0x7f090075;
		public static final int icon = 0x7f090078;
		public static final int icon_group = 0x7f090079;
		public static final int ifRoom = 0x7f09007b;
		public static final int image = 0x7f09007c;
		public static final int info = 0x7f090081;
		public static final int line1 = 0x7f090087;
		public static final int line3 = 0x7f090088;
		public static final int listMode = 0x7f09008a;
		public static final int list_item = 0x7f09008b;
		public static final int media_actions = 0x7f090091;
		public static final int middle = 0x7f090092;
		public static final int multiply = 0x7f090097;
		public static final int never = 0x7f09009a;
		public static final int none = 0x7f09009b;
		public static final int normal = 0x7f09009c;
		public static final int notification_background = 0x7f09009d;
		public static final int notification_main_column = 0x7f09009e;
		public static final int notification_main_column_container = 0x7f09009f;
		public static final int parentPanel = 0x7f0900a2;
		public static final int progress_circular = 0x7f0900a9;
		public static final int progress_horizontal = 0x7f0900aa;
		public static final int radio = 0x7f0900ab;
		public static final int right_icon = 0x7f0900af;
		public static final int right_side = 0x7f0900b0;
		public static final int screen = 0x7f0900b6;
		public static final int scrollIndicatorDown = 0x7f0900b8;
		public static final int scrollIndicatorUp = 0x7f0900b9;
		public static final int scrollView = 0x7f0900ba;
		public static final int search_badge = 0x7f0900bd;
		public static final int search_bar = 0x7f0900be;
		public static final int search_button = 0x7f0900bf;
		public static final int search_close_btn = 0x7f0900c0;
		public static final int search_edit_frame = 0x7f0900c1;
		public static final int search_go_btn = 0x7f0900c2;
		public static final int search_mag_icon = 0x7f0900c3;
		public static final int search_plate = 0x7f0900c4;
		public static final int search_src_text = 0x7f0900c5;
		public static final int search_voice_btn = 0x7f0900c6;
		public static final int select_dialog_listview = 0x7f0900c7;
		public static final int shortcut = 0x7f0900ca;
		public static final int showCustom = 0x7f0900cb;
		public static final int showHome = 0x7f0900cc;
		public static final int showTitle = 0x7f0900cd;
		public static final int spacer = 0x7f0900d2;
		public static final int split_action_bar = 0x7f0900d6;
		public static final int src_atop = 0x7f0900d7;
		public static final int src_in = 0x7f0900d8;
		public static final int src_over = 0x7f0900d9;
		public static final int status_bar_latest_event_content = 0x7f0900dd;
		public static final int submenuarrow = 0x7f0900df;
		public static final int submit_area = 0x7f0900e0;
		public static final int tabMode = 0x7f0900e1;
		public static final int text = 0x7f0900e4;
		public static final int text2 = 0x7f0900e5;
		public static final int textSpacerNoButtons = 0x7f0900e6;
		public static final int textSpacerNoTitle = 0x7f0900e7;
		public static final int time = 0x7f0900ee;
		public static final int title = 0x7f0900f0;
		public static final int titleDividerNoCustom = 0x7f0900f1;
		public static final int title_template = 0x7f0900f2;
		public static final int top = 0x7f0900f3;
		public static final int topPanel = 0x7f0900f4;
		public static final int up = 0x7f090104;
		public static final int useLogo = 0x7f090106;
		public static final int withText = 0x7f09010f;
		public static final int wrap_content = 0x7f090111;

		static {
			// Runs once when Ids is initialized, which the first read of a blank final such as
			// fb_button_add triggers; a read of action_bar does not, since its value was already
			// copied into the reader. No assignment reads another field, so the order of these
			// lines changes no value.
			fb_button_add = 0x7f090052;
			fb_button_back = 0x7f090053;
			fb_button_home = 0x7f090054;
			fb_button_layout = 0x7f090055;
			fb_delete = 0x7f090056;
			fb_edit_file_name = 0x7f090057;
			fb_exec = 0x7f090058;
			fb_grid_files = 0x7f090059;
			fb_hidden = 0x7f09005a;
			fb_image_file_type = 0x7f09005b;
			fb_info = 0x7f09005c;
			fb_layout_filename = 0x7f09005d;
			fb_location = 0x7f09005e;
			fb_modified = 0x7f09005f;
			fb_name = 0x7f090060;
			fb_read = 0x7f090061;
			fb_rename = 0x7f090062;
			fb_share = 0x7f090063;
			fb_size = 0x7f090064;
			fb_text_extension = 0x7f090065;
			fb_text_filename = 0x7f090066;
			fb_text_path = 0x7f090067;
			fb_text_title = 0x7f090068;
			fb_type = 0x7f090069;
			// Every fb_ field declared in Ids is assigned once in this block, from fb_button_add
			// down to fb_write; a new blank final added above needs its own assignment here too.
			fb_write = 0x7f09006a;
		}
	}

	/**
	 * Layout ids. The fb_ names here are blank finals set in the static block at the end of
	 * Layouts, while the other entries carry literals.
	 */
	public final static class Layouts {
		public static final int abc_action_bar_title_item = 0x7f0b0000;
		public static final int abc_action_bar_up_container = 0x7f0b0001;
		public static final int abc_action_bar_view_list_nav_layout = 0x7f0b0002;
		public static final int abc_action_menu_item_layout = 0x7f0b0003;
		public static final int abc_action_menu_layout = 0x7f0b0004;
		public static final int abc_action_mode_bar = 0x7f0b0005;
		public static final int abc_action_mode_close_item_material = 0x7f0b0006;
		public static final int abc_activity_chooser_view = 0x7f0b0007;
		public static final int abc_activity_chooser_view_list_item = 0x7f0b0008;
		public static final int abc_alert_dialog_button_bar_material = 0x7f0b0009;
		public static final int abc_alert_dialog_material = 0x7f0b000a;
		public static final int abc_alert_dialog_title_material = 0x7f0b000b;
		public static final int abc_dialog_title_material = 0x7f0b000c;
		public static final int abc_expanded_menu_layout = 0x7f0b000d;
		public static final int abc_list_menu_item_checkbox = 0x7f0b000e;
		public static final int abc_list_menu_item_icon = 0x7f0b000f;
		public static final int abc_list_menu_item_layout = 0x7f0b0010;
		public static final int abc_list_menu_item_radio = 0x7f0b0011;
		public static final int abc_popup_menu_header_item_layout = 0x7f0b0012;
		public static final int abc_popup_menu_item_layout = 0x7f0b0013;
		public static final int abc_screen_content_include = 0x7f0b0014;
		public static final int abc_screen_simple = 0x7f0b0015;
		public static final int abc_screen_simple_overlay_action_mode = 0x7f0b0016;
		public static final int abc_screen_toolbar = 0x7f0b0017;
		public static final int abc_search_dropdown_item_icons_2line = 0x7f0b0018;
		public static final int abc_search_view = 0x7f0b0019;
		public static final int abc_select_dialog_material = 0x7f0b001a;
		/**
		 * Four blank finals, fb_dialog_file through fb_list_file, whose values come from the
		 * static block at the end of Layouts.
		 */
		public static final int fb_dialog_file;
		public static final int fb_dialog_info;
		public static final int fb_grid_file;
		public static final int fb_list_file;
		public static final int notification_action = 0x7f0b0034;
		public static final int notification_action_tombstone = 0x7f0b0035;
		public static final int notification_media_action = 0x7f0b0036;
		public static final int notification_media_cancel_action = 0x7f0b0037;
		public static final int notification_template_big_media = 0x7f0b0038;
		public static final int notification_template_big_media_custom = 0x7f0b0039;
		public static final int notification_template_big_media_narrow = 0x7f0b003a;
		public static final int notification_template_big_media_narrow_custom = 0x7f0b003b;
		public static final int notification_template_custom_big = 0x7f0b003c;
		public static final int notification_template_icon_group = 0x7f0b003d;
		public static final int notification_template_lines_media = 0x7f0b003e;
		public static final int notification_template_media = 0x7f0b003f;
		public static final int notification_template_media_custom = 0x7f0b0040;
		public static final int notification_template_part_chronometer = 0x7f0b0041;
		public static final int notification_template_part_time = 0x7f0b0042;
		public static final int select_dialog_item_material = 0x7f0b0043;
		public static final int select_dialog_multichoice_material = 0x7f0b0044;
		public static final int select_dialog_singlechoice_material = 0x7f0b0045;
		public static final int support_simple_spinner_dropdown_item = 0x7f0b0047;

		static {
			// A change to one of these values reaches callers without recompiling them, because
			// each read goes to Layouts; a change to a literal such as notification_action needs
			// every reader rebuilt, since the old number is copied into each one.
			fb_dialog_file = 0x7f0b002d;
			fb_dialog_info = 0x7f0b002e;
			fb_grid_file = 0x7f0b002f;
			fb_list_file = 0x7f0b0030;
		}
	}

	/**
	 * Holds a single menu id, itself a blank final, so even this lone entry is read at run time
	 * and cannot be a case label.
	 */
	public final static class Menus {
		public static final int fb_menu;

		static {
			// The first read of Menus.fb_menu runs this block and sets the value; there is no
			// other assignment to it.
			fb_menu = 0x7f0c0001;
		}
	}

	/**
	 * String ids. The fb_ entries here mix both kinds: fourteen, such as fb_app_name and fb_write,
	 * carry literals and are inlined into readers, while the other twenty-four, such as fb_cancel,
	 * are blank finals set in the static block.
	 */
	public final static class Strings {
		public static final int abc_action_bar_home_description = 0x7f0e0001;
		public static final int abc_action_bar_home_description_format = 0x7f0e0002;
		public static final int abc_action_bar_home_subtitle_description_format = 0x7f0e0003;
		public static final int abc_action_bar_up_description = 0x7f0e0004;
		public static final int abc_action_menu_overflow_description = 0x7f0e0005;
		public static final int abc_action_mode_done = 0x7f0e0006;
		public static final int abc_activity_chooser_view_see_all = 0x7f0e0007;
		public static final int abc_activitychooserview_choose_application = 0x7f0e0008;
		public static final int abc_capital_off = 0x7f0e0009;
		public static final int abc_capital_on = 0x7f0e000a;
		public static final int abc_font_family_body_1_material = 0x7f0e000b;
		public static final int abc_font_family_body_2_material = 0x7f0e000c;
		public static final int abc_font_family_button_material = 0x7f0e000d;
		public static final int abc_font_family_caption_material = 0x7f0e000e;
		public static final int abc_font_family_display_1_material = 0x7f0e000f;
		public static final int abc_font_family_display_2_material = 0x7f0e0010;
		public static final int abc_font_family_display_3_material = 0x7f0e0011;
		public static final int abc_font_family_display_4_material = 0x7f0e0012;
		public static final int abc_font_family_headline_material = 0x7f0e0013;
		public static final int abc_font_family_menu_material = 0x7f0e0014;
		public static final int abc_font_family_subhead_material = 0x7f0e0015;
		public static final int abc_font_family_title_material = 0x7f0e0016;
		public static final int abc_search_hint = 0x7f0e0017;
		public static final int abc_searchview_description_clear = 0x7f0e0018;
		public static final int abc_searchview_description_query = 0x7f0e0019;
		public static final int abc_searchview_description_search = 0x7f0e001a;
		public static final int abc_searchview_description_submit = 0x7f0e001b;
		public static final int abc_searchview_description_voice = 0x7f0e001c;
		public static final int abc_shareactionprovider_share_with = 0x7f0e001d;
		public static final int abc_shareactionprovider_share_with_application = 0x7f0e001e;
		public static final int abc_toolbar_collapse_description = 0x7f0e001f;
		/**
		 * Blank final; its value, like those of its twenty-three blank siblings, comes from the
		 * static block, while fb_app_name just below is a literal.
		 */
		public static final int fb_already_exists;
		/**
		 * Values here rise with name order across both kinds, for example fb_already_exists
		 * 0x7f0e0061, fb_app_name 0x7f0e0062, fb_cancel 0x7f0e0063, so each blank final's number
		 * sits between those of the literals around it.
		 */
		public static final int fb_app_name = 0x7f0e0062;
		public static final int fb_cancel;
		public static final int fb_cannot_write_dir;
		public static final int fb_close;
		/**
		 * Shares its name with Ids.fb_delete but holds a string id; the two fields are unrelated
		 * and only the class qualifier tells them apart.
		 */
		public static final int fb_delete;
		public static final int fb_deleted;
		public static final int fb_directory;
		public static final int fb_execute = 0x7f0e0069;
		public static final int fb_exists;
		public static final int fb_export;
		public static final int fb_extension = 0x7f0e006c;
		public static final int fb_file_name = 0x7f0e006d;
		public static final int fb_folder_created;
		public static final int fb_folder_not_created;
		public static final int fb_hidden = 0x7f0e0070;
		/**
		 * fb_info is blank both here and in Ids, while fb_hidden and fb_location on either side
		 * are literals in Strings yet blank finals in Ids, so whether a name can label a switch
		 * case depends on the group it is read from.
		 */
		public static final int fb_info;
		public static final int fb_location = 0x7f0e0072;
		public static final int fb_modified = 0x7f0e0073;
		public static final int fb_name = 0x7f0e0074;
		public static final int fb_new_folder;
		public static final int fb_not_deleted;
		public static final int fb_not_renamed;
		public static final int fb_ok;
		public static final int fb_open;
		public static final int fb_overwrite;
		public static final int fb_parent;
		public static final int fb_properties = 0x7f0e007c;
		public static final int fb_read = 0x7f0e007d;
		public static final int fb_rename;
		public static final int fb_renamed;
		public static final int fb_save;
		public static final int fb_select;
		public static final int fb_sendto;
		public static final int fb_share = 0x7f0e0083;
		public static final int fb_size = 0x7f0e0084;
		public static final int fb_type = 0x7f0e0085;
		public static final int fb_write = 0x7f0e0086;
		/**
		 * The entries after the fb_ block carry literals, like the abc_ entries at the top of
		 * Strings.
		 */
		public static final int search_menu_title = 0x7f0e00aa;
		public static final int status_bar_notification_info_overflow = 0x7f0e00b3;

		static {
			// Assigns the twenty-four blank finals of Strings in declaration order; each appears
			// exactly once, matching the declarations above.
			fb_already_exists = 0x7f0e0061;
			fb_cancel = 0x7f0e0063;
			fb_cannot_write_dir = 0x7f0e0064;
			fb_close = 0x7f0e0065;
			fb_delete = 0x7f0e0066;
			fb_deleted = 0x7f0e0067;
			fb_directory = 0x7f0e0068;
			fb_exists = 0x7f0e006a;
			fb_export = 0x7f0e006b;
			fb_folder_created = 0x7f0e006e;
			fb_folder_not_created = 0x7f0e006f;
			fb_info = 0x7f0e0071;
			fb_new_folder = 0x7f0e0075;
			fb_not_deleted = 0x7f0e0076;
			fb_not_renamed = 0x7f0e0077;
			fb_ok = 0x7f0e0078;
			fb_open = 0x7f0e0079;
			fb_overwrite = 0x7f0e007a;
			fb_parent = 0x7f0e007b;
			fb_rename = 0x7f0e007e;
			fb_renamed = 0x7f0e007f;
			fb_save = 0x7f0e0080;
			fb_select = 0x7f0e0081;
			fb_sendto = 0x7f0e0082;
		}
	}

	/**
	 * Drawable ids. Of the eight fb_ entries, fb_add, fb_back and fb_home are literals and the
	 * other five are blank finals set in the static block.
	 */
	public final static class Drawables {
		public static final int abc_ab_share_pack_mtrl_alpha = 0x7f080006;
		public static final int abc_action_bar_item_background_material = 0x7f080007;
		public static final int abc_btn_borderless_material = 0x7f080008;
		public static final int abc_btn_check_material = 0x7f080009;
		public static final int abc_btn_check_to_on_mtrl_000 = 0x7f08000a;
		public static final int abc_btn_check_to_on_mtrl_015 = 0x7f08000b;
		public static final int abc_btn_colored_material = 0x7f08000c;
		public static final int abc_btn_default_mtrl_shape = 0x7f08000d;
		public static final int abc_btn_radio_material = 0x7f08000e;
		public static final int abc_btn_radio_to_on_mtrl_000 = 0x7f08000f;
		public static final int abc_btn_radio_to_on_mtrl_015 = 0x7f080010;
		public static final int abc_btn_switch_to_on_mtrl_00001 = 0x7f080011;
		public static final int abc_btn_switch_to_on_mtrl_00012 = 0x7f080012;
		public static final int abc_cab_background_internal_bg = 0x7f080013;
		public static final int abc_cab_background_top_material = 0x7f080014;
		public static final int abc_cab_background_top_mtrl_alpha = 0x7f080015;
		public static final int abc_control_background_material = 0x7f080016;
		public static final int abc_dialog_material_background = 0x7f080017;
		public static final int abc_edit_text_material = 0x7f080018;
		public static final int abc_ic_ab_back_material = 0x7f080019;
		public static final int abc_ic_arrow_drop_right_black_24dp = 0x7f08001a;
		public static final int abc_ic_clear_material = 0x7f08001b;
		public static final int abc_ic_commit_search_api_mtrl_alpha = 0x7f08001c;
		public static final int abc_ic_go_search_api_material = 0x7f08001d;
		public static final int abc_ic_menu_copy_mtrl_am_alpha = 0x7f08001e;
		public static final int abc_ic_menu_cut_mtrl_alpha = 0x7f08001f;
		public static final int abc_ic_menu_overflow_material = 0x7f080020;
		public static final int abc_ic_menu_paste_mtrl_am_alpha = 0x7f080021;
		public static final int abc_ic_menu_selectall_mtrl_alpha = 0x7f080022;
		public static final int abc_ic_menu_share_mtrl_alpha = 0x7f080023;
		public static final int abc_ic_search_api_material = 0x7f080024;
		public static final int abc_ic_star_black_16dp = 0x7f080025;
		public static final int abc_ic_star_black_36dp = 0x7f080026;
		public static final int abc_ic_star_black_48dp = 0x7f080027;
		public static final int abc_ic_star_half_black_16dp = 0x7f080028;
		public static final int abc_ic_star_half_black_36dp = 0x7f080029;
		public static final int abc_ic_star_half_black_48dp = 0x7f08002a;
		public static final int abc_ic_voice_search_api_material = 0x7f08002b;
		public static final int abc_item_background_holo_dark = 0x7f08002c;
		public static final int abc_item_background_holo_light = 0x7f08002d;
		public static final int abc_list_divider_mtrl_alpha = 0x7f08002e;
		public static final int abc_list_focused_holo = 0x7f08002f;
		public static final int abc_list_longpressed_holo = 0x7f080030;
		public static final int abc_list_pressed_holo_dark = 0x7f080031;
		public static final int abc_list_pressed_holo_light = 0x7f080032;
		public static final int abc_list_selector_background_transition_holo_dark = 0x7f080033;
		public static final int abc_list_selector_background_transition_holo_light = 0x7f080034;
		public static final int abc_list_selector_disabled_holo_dark = 0x7f080035;
		public static final int abc_list_selector_disabled_holo_light = 0x7f080036;
		public static final int abc_list_selector_holo_dark = 0x7f080037;
		public static final int abc_list_selector_holo_light = 0x7f080038;
		public static final int abc_menu_hardkey_panel_mtrl_mult = 0x7f080039;
		public static final int abc_popup_background_mtrl_mult = 0x7f08003a;
		public static final int abc_ratingbar_indicator_material = 0x7f08003b;
		public static final int abc_ratingbar_material = 0x7f08003c;
		public static final int abc_ratingbar_small_material = 0x7f08003d;
		public static final int abc_scrubber_control_off_mtrl_alpha = 0x7f08003e;
		public static final int abc_scrubber_control_to_pressed_mtrl_000 = 0x7f08003f;
		public static final int abc_scrubber_control_to_pressed_mtrl_005 = 0x7f080040;
		public static final int abc_scrubber_primary_mtrl_alpha = 0x7f080041;
		public static final int abc_scrubber_track_mtrl_alpha = 0x7f080042;
		public static final int abc_seekbar_thumb_material = 0x7f080043;
		public static final int abc_seekbar_tick_mark_material = 0x7f080044;
		public static final int abc_seekbar_track_material = 0x7f080045;
		public static final int abc_spinner_mtrl_am_alpha = 0x7f080046;
		public static final int abc_spinner_textfield_background_material = 0x7f080047;
		public static final int abc_switch_thumb_material = 0x7f080048;
		public static final int abc_switch_track_mtrl_alpha = 0x7f080049;
		public static final int abc_tab_indicator_material = 0x7f08004a;
		public static final int abc_tab_indicator_mtrl_alpha = 0x7f08004b;
		public static final int abc_text_cursor_material = 0x7f08004c;
		public static final int abc_text_select_handle_left_mtrl_dark = 0x7f08004d;
		public static final int abc_text_select_handle_left_mtrl_light = 0x7f08004e;
		public static final int abc_text_select_handle_middle_mtrl_dark = 0x7f08004f;
		public static final int abc_text_select_handle_middle_mtrl_light = 0x7f080050;
		public static final int abc_text_select_handle_right_mtrl_dark = 0x7f080051;
		public static final int abc_text_select_handle_right_mtrl_light = 0x7f080052;
		public static final int abc_textfield_activated_mtrl_alpha = 0x7f080053;
		public static final int abc_textfield_default_mtrl_alpha = 0x7f080054;
		public static final int abc_textfield_search_activated_mtrl_alpha = 0x7f080055;
		public static final int abc_textfield_search_default_mtrl_alpha = 0x7f080056;
		public static final int abc_textfield_search_material = 0x7f080057;
		public static final int abc_vector_test = 0x7f080058;
		public static final int fb_add = 0x7f080077;
		public static final int fb_back = 0x7f080078;
		/**
		 * fb_file, fb_folder, fb_grid, fb_list and fb_up get their values only when Drawables is
		 * initialized, so a switch over a drawable id cannot name them, though it can name fb_add,
		 * fb_back and fb_home.
		 */
		public static final int fb_file;
		public static final int fb_folder;
		public static final int fb_grid;
		public static final int fb_home = 0x7f08007c;
		public static final int fb_list;
		public static final int fb_up;
		public static final int notification_action_background = 0x7f080094;
		public static final int notification_bg = 0x7f080095;
		public static final int notification_bg_low = 0x7f080096;
		public static final int notification_bg_low_normal = 0x7f080097;
		public static final int notification_bg_low_pressed = 0x7f080098;
		public static final int notification_bg_normal = 0x7f080099;
		public static final int notification_bg_normal_pressed = 0x7f08009a;
		public static final int notification_icon_background = 0x7f08009b;
		public static final int notification_template_icon_bg = 0x7f08009c;
		public static final int notification_template_icon_low_bg = 0x7f08009d;
		public static final int notification_tile_bg = 0x7f08009e;
		public static final int notify_panel_notification_icon_bg = 0x7f08009f;

		static {
			// The first read of any of these five fields runs this block; reading fb_add or
			// another literal does not, because its value is already inlined in the reader.
			fb_file = 0x7f080079;
			fb_folder = 0x7f08007a;
			fb_grid = 0x7f08007b;
			fb_list = 0x7f08007d;
			fb_up = 0x7f08007e;
		}
	}

}
