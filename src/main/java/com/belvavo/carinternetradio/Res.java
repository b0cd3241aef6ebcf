/*
 * Mirrors the app's generated resource IDs as plain int constants grouped into one nested class
 * per resource type, and shares the three generated styleable arrays with R. Every int value
 * outside styleable reads as the 0x7f package byte, then a type byte, then a 16-bit entry number,
 * and each nested class keeps a single type byte (0x02 for drawables, 0x0a for view IDs, 0x08 for
 * strings). The int fields are compile-time constants, so javac copies their numbers into every
 * class that uses them, and a changed value reaches those classes only when they are recompiled.
 * The int[] fields in styleable are not constants and are read from R when that nested class is
 * first initialized.
 */
package com.belvavo.carinternetradio;

import com.belvavo.freecir.R;

/**
 * Literal copy of the app's resource IDs under this package's name, so code here can name
 * resources without going through R directly. Each int is a copied number, not a reference into R.
 * It stays correct only while it equals the value R holds for the same resource.
 */
public final class Res {
	/**
	 * The single animation ID: composition_animation is entry 0 of type byte 0x04.
	 */
	public static final class anim {
		public static final int composition_animation=0x7f040000;
	}
	/**
	 * Array IDs carry type byte 0x07, and their source order is not their entry order:
	 * pref_buffer_time_entries is listed first but is entry 4, while
	 * pref_reliability_filter_entries is entry 0.
	 */
	public static final class array {
		/**
		 * Each _entries ID is followed by its _values ID one number higher, as with 0x7f070004 and
		 * 0x7f070005. The two are separate resources, so nothing in this class ties their lengths
		 * or order together.
		 */
		public static final int pref_buffer_time_entries=0x7f070004;
		public static final int pref_buffer_time_values=0x7f070005;
		public static final int pref_max_bitrate_filter_entries=0x7f070002;
		public static final int pref_max_bitrate_filter_values=0x7f070003;
		public static final int pref_reliability_filter_entries=0x7f070000;
		public static final int pref_reliability_filter_values=0x7f070001;
	}
	/**
	 * The attributes' entry order fixes the styleable indexes at the end of this class.
	 */
	public static final class attr {
		/**
		 * Animation and AnimationPause are the two highest attribute IDs, 0x7f010007 and
		 * 0x7f010008, and they hold indexes 0 and 1 of RunningLineControl in styleable, in that
		 * ascending order.
		 */
		public static final int Animation=0x7f010007;
		public static final int AnimationPause=0x7f010008;
		public static final int LeftImage=0x7f010001;
		public static final int LeftText=0x7f010002;
		public static final int RightImage=0x7f010003;
		public static final int RightText=0x7f010004;
		public static final int ShowText=0x7f010005;
		public static final int Text=0x7f010006;
		/**
		 * TitleText has the lowest attribute ID, 0x7f010000, which matches CustomTitle_TitleText
		 * being index 0. The other four CustomTitle attributes, IDs 0x7f010001 to 0x7f010004, take
		 * indexes 1 to 4 in the same order. ShowText and Text, at 0x7f010005 and 0x7f010006,
		 * likewise become FrequencyControl indexes 0 and 1.
		 */
		public static final int TitleText=0x7f010000;
	}
	/**
	 * Drawable IDs use type byte 0x02. Several names here also occur in other nested classes, for
	 * example icon, favorites, settings, share and phone. Only the type byte tells them apart:
	 * drawable icon is 0x7f020018 and id icon is 0x7f0a0045. Picking the wrong nested class still
	 * compiles and silently names a different resource.
	 */
	public static final class drawable {
		public static final int accu=0x7f020000;
		public static final int active_item_bg=0x7f020001;
		public static final int bitrate_item_bg=0x7f020002;
		public static final int browse_stations=0x7f020003;
		public static final int car=0x7f020004;
		public static final int close_wellefen_connect=0x7f020005;
		public static final int connect_logo_small=0x7f020006;
		public static final int connecting_button=0x7f020007;
		public static final int email_icon=0x7f020008;
		public static final int facebook_dialog_icon=0x7f020009;
		public static final int facebook_icon=0x7f02000a;
		public static final int fav_glow_bg=0x7f02000b;
		public static final int fav_item_selector=0x7f02000c;
		public static final int favorites=0x7f02000d;
		public static final int focused_item_bg=0x7f02000f;
		public static final int frequency=0x7f020010;
		public static final int frequency_item_bg=0x7f020011;
		public static final int glow=0x7f020012;
		public static final int gray_button_bg=0x7f020013;
		public static final int gray_button_focused=0x7f020014;
		public static final int gray_button_pressed=0x7f020015;
		public static final int gray_button_selector=0x7f020016;
		public static final int gray_panel_bg=0x7f020017;
		public static final int icon=0x7f020018;
		public static final int info_button=0x7f020019;
		public static final int info_button2=0x7f02001a;
		public static final int keypad_search_landscape=0x7f02001b;
		public static final int keypad_search_portrait=0x7f02001c;
		public static final int list_bg=0x7f02001d;
		public static final int wellefen=0x7f02001e;
		public static final int marker=0x7f020020;
		public static final int menu_item_selector=0x7f020021;
		public static final int notifyicon=0x7f020022;
		public static final int pause=0x7f020023;
		public static final int pause_indicator2=0x7f020024;
		public static final int phone=0x7f020025;
		public static final int play=0x7f020026;
		public static final int pressed_item_bg=0x7f020027;
		public static final int radio_widget_frame_land=0x7f020028;
		public static final int radio_widget_frame_port=0x7f020029;
		public static final int rec=0x7f02002a;
		public static final int scan_wellefen_connect=0x7f02002b;
		public static final int settings=0x7f02002c;
		public static final int share=0x7f02002d;
		public static final int sleep=0x7f02002e;
		public static final int start_logo_screen=0x7f02002f;
		/**
		 * The plain and _land logo drawables are distinct IDs, 0x7f02002f and 0x7f020030, so
		 * choosing between them by orientation falls to the code that uses them. The two
		 * radio_widget_frame drawables are split the same way.
		 */
		public static final int start_logo_screen_land=0x7f020030;
		public static final int station_placeholder=0x7f020031;
		public static final int stop_button=0x7f020032;
		public static final int tag_button=0x7f020033;
		public static final int tag_button2=0x7f020034;
		public static final int tag_wellefen_connect=0x7f020035;
		public static final int tags=0x7f020036;
		public static final int title_bg=0x7f020037;
		public static final int title_item_active_bg=0x7f020038;
		public static final int title_item_focused_bg=0x7f020039;
		public static final int title_item_pressed_bg=0x7f02003a;
		public static final int title_item_selector=0x7f02003b;
		public static final int transparent_gradient_left=0x7f02003c;
		public static final int transparent_gradient_right=0x7f02003d;
		public static final int ts_active_item_bg=0x7f02003e;
		public static final int ts_focused_item_bg=0x7f02003f;
		public static final int ts_menu_item_selector=0x7f020040;
		public static final int ts_pressed_item_bg=0x7f020041;
		public static final int twitter_icon=0x7f020042;
	}
	/**
	 * View IDs use type byte 0x0a and are the numbers that findViewById and View.getId() work
	 * with. Each one is a constant expression, so it can serve as a case label in a switch on a
	 * view's ID. The int[] fields in styleable cannot be used that way.
	 */
	public static final class id {
		/**
		 * View IDs are not numbered in name or source order: NotificationLayout is 0x7f0a002b and
		 * NotificationIcon is 0x7f0a002c. The value for a new entry must therefore be taken from R
		 * and cannot be inferred from its neighbours.
		 */
		public static final int NotificationIcon=0x7f0a002c;
		public static final int NotificationLayout=0x7f0a002b;
		public static final int NotificationMessage=0x7f0a002e;
		public static final int NotificationTitle=0x7f0a002d;
		public static final int ShareItemIcon=0x7f0a0048;
		public static final int ShareItemName=0x7f0a0049;
		public static final int artist_name=0x7f0a006d;
		public static final int artist_text=0x7f0a006e;
		public static final int bitrate_text=0x7f0a0000;
		public static final int btnsContainer=0x7f0a005f;
		/**
		 * The five favorite_station IDs run from 0x7f0a0060 to 0x7f0a0064 in step with their
		 * suffix, so favorite_station_1 plus 2 equals favorite_station_3.
		 */
		public static final int favorite_station_1=0x7f0a0060;
		public static final int favorite_station_2=0x7f0a0061;
		public static final int favorite_station_3=0x7f0a0062;
		public static final int favorite_station_4=0x7f0a0063;
		public static final int favorite_station_5=0x7f0a0064;
		public static final int compositionTitle=0x7f0a0040;
		public static final int composition_area=0x7f0a0027;
		/**
		 * The digit button IDs do not follow their digits. Buttons 1 to 9 run consecutively from
		 * 0x7f0a000f to 0x7f0a0017, but di_button_0 is 0x7f0a0019, after di_button_clear at
		 * 0x7f0a0018. Subtracting di_button_0 from a button's ID therefore does not give its
		 * digit, while subtracting di_button_1 and adding 1 does for 1 to 9.
		 */
		public static final int di_button_0=0x7f0a0019;
		public static final int di_button_1=0x7f0a000f;
		public static final int di_button_2=0x7f0a0010;
		public static final int di_button_3=0x7f0a0011;
		public static final int di_button_4=0x7f0a0012;
		public static final int di_button_5=0x7f0a0013;
		public static final int di_button_6=0x7f0a0014;
		public static final int di_button_7=0x7f0a0015;
		public static final int di_button_8=0x7f0a0016;
		public static final int di_button_9=0x7f0a0017;
		public static final int di_button_clear=0x7f0a0018;
		public static final int di_button_ok=0x7f0a001a;
		public static final int di_logo=0x7f0a000d;
		public static final int direct_input_box=0x7f0a000e;
		public static final int favorite_item_number=0x7f0a001b;
		public static final int favorite_item_text=0x7f0a001c;
		public static final int favorites_drag_layer=0x7f0a0020;
		public static final int favorites_list=0x7f0a001f;
		public static final int favorites_list_container=0x7f0a001e;
		public static final int recent_stations_lbl=0x7f0a001d;
		public static final int freq_bar=0x7f0a0022;
		public static final int frequency_text=0x7f0a0021;
		public static final int goto_favorite_station=0x7f0a003a;
		public static final int tuneArea=0x7f0a003c;
		public static final int icon=0x7f0a0045;
		public static final int label=0x7f0a0046;
		public static final int left_text=0x7f0a000a;
		public static final int logo_image=0x7f0a004d;
		public static final int menuBtnBrowseStations=0x7f0a0052;
		public static final int menuBtnFavorites=0x7f0a0053;
		public static final int menuBtnPhone=0x7f0a0054;
		public static final int menuBtnSettings=0x7f0a0055;
		public static final int menuBtnShare=0x7f0a0056;
		public static final int menuBtnTag=0x7f0a0057;
		public static final int menu_buttons_area=0x7f0a0051;
		public static final int okBtn=0x7f0a004c;
		public static final int pause_image=0x7f0a002a;
		public static final int radiotime_password=0x7f0a0043;
		/**
		 * The four radiotime view IDs run signin 0x7f0a0041, username 0x7f0a0042, password
		 * 0x7f0a0043, signup 0x7f0a0044, which is not the order in which they are listed.
		 */
		public static final int radiotime_signin=0x7f0a0041;
		public static final int radiotime_signup=0x7f0a0044;
		public static final int radiotime_username=0x7f0a0042;
		public static final int right_text=0x7f0a000b;
		public static final int stations_list=0x7f0a0009;
		public static final int tune_screen_btn=0x7f0a0008;
		public static final int station_text=0x7f0a0001;
		public static final int title=0x7f0a0004;
		public static final int title_text=0x7f0a000c;
		public static final int item_text=0x7f0a0003;
		public static final int track_text=0x7f0a0002;
		public static final int search_area=0x7f0a0005;
		public static final int search_btn=0x7f0a0006;
		public static final int search_text=0x7f0a0007;
		public static final int first_composition_name=0x7f0a0028;
		public static final int first_station_name=0x7f0a0025;
		public static final int second_composition_name=0x7f0a0029;
		public static final int second_station_name=0x7f0a0026;
		public static final int station_area=0x7f0a0024;
		public static final int station_marker=0x7f0a0023;
		public static final int settings_list=0x7f0a0047;
		public static final int share_menu_buttons_area=0x7f0a0058;
		public static final int tune_screen_btn2=0x7f0a0059;
		public static final int stationName=0x7f0a003f;
		public static final int shareMenuBtnFacebook=0x7f0a005a;
		public static final int shareMenuBtnTwitter=0x7f0a005b;
		public static final int shareMenuBtnEmail=0x7f0a005c;
		public static final int main_area=0x7f0a005d;
		public static final int footerContainer=0x7f0a005e;
		public static final int headerContainer=0x7f0a0050;
		public static final int warning_screen=0x7f0a004b;
		public static final int tune_screen=0x7f0a004f;
		public static final int start_screen=0x7f0a004a;
		public static final int warning_image=0x7f0a004e;
		public static final int widgetContainer=0x7f0a002f;
		public static final int widget_play_bnt=0x7f0a0031;
		/**
		 * Unlike favorite_station_1 to _5, the widget_favorite_station IDs are not consecutive: 3
		 * is 0x7f0a0036 and 4 is 0x7f0a0038. An offset from widget_favorite_station_1 reaches only
		 * the first three.
		 */
		public static final int widget_favorite_station_1=0x7f0a0034;
		public static final int widget_favorite_station_2=0x7f0a0035;
		public static final int widget_favorite_station_3=0x7f0a0036;
		public static final int widget_favorite_station_4=0x7f0a0038;
		public static final int widget_favorite_station_5=0x7f0a0039;
		public static final int station_logo=0x7f0a006b;
		public static final int tune_area=0x7f0a006c;
		public static final int sleep_btn=0x7f0a0068;
		public static final int rec_btn=0x7f0a0069;
		public static final int tag_btn=0x7f0a0067;
		public static final int info_btn=0x7f0a0066;
		public static final int panelContainer=0x7f0a0065;
		public static final int panel_btn=0x7f0a006a;
		public static final int time_picker=0x7f0a006f;
		public static final int tour_text1=0x7f0a0072;
		public static final int tour_text2=0x7f0a0074;
	}
	/**
	 * Layout IDs use type byte 0x03 and run without a break from 0x7f030000 to 0x7f030016, 23
	 * entries, in alphabetical order of their names. audio_view is entry 0 and tourguide is entry
	 * 0x16.
	 */
	public static final class layout {
		public static final int audio_view=0x7f030000;
		public static final int browse_item=0x7f030001;
		public static final int browse_stations_screen=0x7f030002;
		public static final int browse_view=0x7f030003;
		public static final int custom_title=0x7f030004;
		public static final int direct_station_input=0x7f030005;
		public static final int favorites_item=0x7f030006;
		public static final int favorites_screen=0x7f030007;
		public static final int frequency_control=0x7f030008;
		public static final int infinity_line=0x7f030009;
		public static final int notifylayout=0x7f03000a;
		public static final int preference_header=0x7f03000b;
		public static final int radio_widget_layout=0x7f03000c;
		public static final int radiotime_account_preference=0x7f03000d;
		public static final int recent_stations_screen=0x7f03000e;
		public static final int row=0x7f03000f;
		public static final int settings_screen=0x7f030010;
		public static final int share_item=0x7f030011;
		public static final int start_main_screen=0x7f030012;
		public static final int tag_item_view=0x7f030013;
		public static final int tag_screen=0x7f030014;
		public static final int time_preference=0x7f030015;
		public static final int tourguide=0x7f030016;
	}
	/**
	 * Raw resources use type byte 0x06, and beep is the only entry listed.
	 */
	public static final class raw {
		public static final int beep=0x7f060000;
	}
	/**
	 * String IDs use type byte 0x08. Most preference strings come as a key, a default and a title,
	 * each with its own ID. Because an ID is only an int, using a _key entry as a preference name
	 * means first resolving it to its text, for example with Context.getString.
	 */
	public static final class string {
		public static final int added_to_tag_list=0x7f080059;
		public static final int app_name=0x7f080000;
		public static final int app_version=0x7f080001;
		public static final int browse_stations=0x7f080008;
		public static final int cancel=0x7f08000a;
		public static final int category_playback=0x7f08001c;
		public static final int category_timers=0x7f08006f;
		public static final int clear=0x7f08003f;
		public static final int command_not_supported=0x7f08008d;
		public static final int current_value=0x7f08003c;
		public static final int di_clear=0x7f080051;
		public static final int dlg_connection_error_message=0x7f080066;
		public static final int dlg_connection_error_title=0x7f080065;
		public static final int dlg_search_no_res_text=0x7f080063;
		public static final int dlg_search_no_res_title=0x7f080062;
		public static final int dlg_streaming_error_message=0x7f080060;
		public static final int dlg_streaming_error_title=0x7f08005f;
		public static final int done=0x7f08000e;
		public static final int edit=0x7f08000d;
		public static final int email=0x7f080013;
		public static final int empty_spot=0x7f08000f;
		public static final int enter=0x7f080058;
		public static final int error=0x7f080016;
		public static final int facebook=0x7f080011;
		public static final int favorites=0x7f080007;
		public static final int info_screen=0x7f08008e;
		public static final int invalid_direct_tune_id=0x7f08005c;
		public static final int menu=0x7f080003;
		public static final int message_free_version_limitation=0x7f080073;
		public static final int message_no_active_station=0x7f08005a;
		public static final int message_no_similar_station=0x7f08005b;
		public static final int message_not_supported=0x7f080074;
		public static final int ok=0x7f080002;
		public static final int phone=0x7f080006;
		public static final int phoneTest=0x7f08001a;
		public static final int play_favorite=0x7f080040;
		public static final int playing=0x7f080014;
		public static final int plus=0x7f08001b;
		public static final int pref_application_support_page_default=0x7f080034;
		public static final int pref_application_support_page_key=0x7f080033;
		public static final int pref_application_support_page_title=0x7f080032;
		/**
		 * pref_buffer_time_default is a string of its own, separate from the
		 * pref_buffer_time_values array at 0x7f070005. Nothing in these constants makes the
		 * default one of that array's values.
		 */
		public static final int pref_buffer_time_default=0x7f08003b;
		public static final int pref_buffer_time_key=0x7f08003a;
		public static final int pref_buffer_time_summary=0x7f080039;
		public static final int pref_buffer_time_title=0x7f080038;
		public static final int pref_disable_screen_sleep_default=0x7f080028;
		public static final int pref_disable_screen_sleep_key=0x7f080027;
		public static final int pref_disable_screen_sleep_title=0x7f080026;
		public static final int pref_disable_wifi_default=0x7f08002e;
		public static final int pref_disable_wifi_key=0x7f08002d;
		public static final int pref_disable_wifi_title=0x7f08002c;
		public static final int pref_email_help_default=0x7f080037;
		public static final int pref_email_help_key=0x7f080036;
		public static final int pref_email_help_title=0x7f080035;
		public static final int pref_enable_haptic_feedback_default=0x7f08002b;
		public static final int pref_enable_haptic_feedback_key=0x7f08002a;
		public static final int pref_enable_haptic_feedback_title=0x7f080029;
		/**
		 * The wellefen_connect preference has a key ID and, in this class, no default or title ID
		 * beside it.
		 */
		public static final int pref_wellefen_connect_key=0x7f080030;
		public static final int pref_max_bitrate_filter_default=0x7f080022;
		public static final int pref_max_bitrate_filter_key=0x7f080021;
		public static final int pref_max_bitrate_filter_title=0x7f080020;
		/**
		 * The account preference has key, username and password IDs at 0x7f080077 to 0x7f080079,
		 * numbered key first, then username, then password.
		 */
		public static final int pref_radio_time_account_key=0x7f080077;
		public static final int pref_radio_time_account_password=0x7f080079;
		public static final int pref_radio_time_account_username=0x7f080078;
		public static final int pref_reliability_filter_default=0x7f08001f;
		public static final int pref_reliability_filter_key=0x7f08001e;
		public static final int pref_reliability_filter_title=0x7f08001d;
		public static final int pref_replay_last_station_default=0x7f080025;
		public static final int pref_replay_last_station_key=0x7f080024;
		public static final int pref_replay_last_station_title=0x7f080023;
		public static final int pref_sleep_timer_key=0x7f080070;
		public static final int pref_sleep_timer_setted_key=0x7f080072;
		public static final int pref_sleep_timer_title=0x7f080071;
		public static final int radiotime_import_header=0x7f08007f;
		public static final int radiotime_imported_message=0x7f080080;
		public static final int radiotime_invalid_account_info=0x7f08007e;
		public static final int radiotime_signup_link=0x7f08007d;
		public static final int rate_app_url=0x7f080088;
		public static final int recent_stations=0x7f08000c;
		public static final int remove_favorite=0x7f080041;
		public static final int retry=0x7f080061;
		public static final int search=0x7f08003e;
		public static final int search_hint=0x7f08000b;
		public static final int sel_to_play=0x7f080018;
		public static final int sel_to_stop=0x7f080017;
		public static final int sel_to_view=0x7f080019;
		public static final int settings=0x7f080005;
		public static final int share=0x7f080004;
		public static final int share_chooser_title=0x7f08006e;
		public static final int share_subj=0x7f08006d;
		public static final int similar_not_supported=0x7f08008c;
		public static final int song_tags=0x7f080064;
		public static final int stopped=0x7f080015;
		public static final int stream_buffering=0x7f08004b;
		/**
		 * The stream_ status strings are numbered connecting 0x4a, buffering 0x4b, playing 0x4c,
		 * error 0x4d and stopped 0x4e in their low byte, which differs from their alphabetical
		 * source order.
		 */
		public static final int stream_connecting=0x7f08004a;
		public static final int stream_error=0x7f08004d;
		public static final int stream_playing=0x7f08004c;
		public static final int stream_stopped=0x7f08004e;
		public static final int support_page_link=0x7f080085;
		public static final int support_request_recipient=0x7f080082;
		public static final int support_request_subject=0x7f080084;
		public static final int support_request_text=0x7f080083;
		public static final int tag=0x7f080010;
		public static final int tags_email_1=0x7f08005d;
		public static final int tags_email_2=0x7f08005e;
		public static final int tags_email_chooser_title=0x7f080054;
		public static final int tags_no_tags_for_send=0x7f080052;
		public static final int tags_send_email_subj=0x7f080053;
		public static final int template_for_sharing=0x7f080067;
		public static final int template_for_sharing_fb=0x7f080069;
		public static final int template_for_sharing_fb_tag=0x7f08006a;
		public static final int template_for_sharing_tag=0x7f080068;
		public static final int template_for_sharing_twitter=0x7f08006b;
		public static final int template_for_sharing_twitter_tag=0x7f08006c;
		public static final int text_free_stations=0x7f080043;
		public static final int text_loading=0x7f08004f;
		public static final int text_now_playing=0x7f080049;
		public static final int text_open_audio_stream=0x7f080044;
		public static final int text_radiotime_directory=0x7f080045;
		public static final int text_report_problem=0x7f080047;
		public static final int text_you_may_like=0x7f080046;
		public static final int the_list_is_full_fmt=0x7f080050;
		public static final int title_favorite_context=0x7f080042;
		public static final int tour_guide_body=0x7f08008b;
		public static final int tour_guide_heading=0x7f08008a;
		public static final int tour_guide_title=0x7f080089;
		public static final int tune_screen=0x7f080009;
		public static final int twitter=0x7f080012;
		public static final int undefined=0x7f08003d;
		public static final int warning=0x7f080055;
		public static final int warning_text=0x7f080056;
		public static final int warning_text_2=0x7f080057;
	}
	/**
	 * Style IDs use type byte 0x09. The _land, _port and _landscape variants are separate IDs, so
	 * the code that uses them picks one explicitly rather than through a resource qualifier.
	 */
	public static final class style {
		public static final int direct_input_button=0x7f09000d;
		public static final int direct_input_button_land=0x7f09000b;
		public static final int direct_input_text_button=0x7f09000e;
		public static final int direct_input_text_button_land=0x7f09000c;
		public static final int favorite_button_land=0x7f090004;
		public static final int favorite_button_port=0x7f090005;
		public static final int menu_button=0x7f090000;
		public static final int menu_button_port=0x7f090001;
		public static final int menu_button_vertical=0x7f09000a;
		public static final int ts_menu_button=0x7f090002;
		public static final int ts_menu_button_landscape=0x7f090003;
	}
	/**
	 * This class mixes two kinds of field. The int[] fields are attribute arrays taken from R, and
	 * the int fields are positions within those arrays. The positions are not resource IDs, so
	 * they start at 0 and carry no 0x7f prefix.
	 */
	public static final class styleable {
		/**
		 * Assigning R.styleable.CustomTitle copies the array reference, not its contents, so this
		 * field and R's field name the same array object. Unlike the int fields, it is set when
		 * styleable is initialized and is not inlined at compile time.
		 */
		public static final int[] CustomTitle=R.styleable.CustomTitle;
		/**
		 * An index picks a slot in the values read for the matching array. With a TypedArray
		 * obtained for CustomTitle, index 2 (CustomTitle_LeftText) reads LeftText only while
		 * R.styleable.CustomTitle holds that attribute at position 2. These numbers must be
		 * recopied together with the array whenever its attributes change.
		 */
		public static final int CustomTitle_LeftImage=0x00000001;
		public static final int CustomTitle_LeftText=0x00000002;
		public static final int CustomTitle_RightImage=0x00000003;
		public static final int CustomTitle_RightText=0x00000004;
		public static final int CustomTitle_TitleText=0x00000000;
		/**
		 * FrequencyControl reuses positions 0 and 1, which RunningLineControl also uses. An index
		 * means something only against its own styleable's array: FrequencyControl_Text (1) used
		 * with RunningLineControl would read AnimationPause.
		 */
		public static final int[] FrequencyControl=R.styleable.FrequencyControl;
		public static final int FrequencyControl_ShowText=0x00000000;
		public static final int FrequencyControl_Text=0x00000001;
		/**
		 * RunningLineControl_Animation at 0 and RunningLineControl_AnimationPause at 1 follow the
		 * ascending attr IDs 0x7f010007 and 0x7f010008, the same rule as the other two styleables.
		 */
		public static final int[] RunningLineControl=R.styleable.RunningLineControl;
		public static final int RunningLineControl_Animation=0x00000000;
		public static final int RunningLineControl_AnimationPause=0x00000001;
	}
	/**
	 * XML resources use type byte 0x05: preferences is entry 0 and radio_appwidget_info is entry
	 * 1.
	 */
	public static final class xml {
		public static final int preferences=0x7f050000;
		public static final int radio_appwidget_info=0x7f050001;
	}
}
