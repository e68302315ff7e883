/*
 * Gathers the strings and numbers that other components must agree on, grouped by prefix: keys,
 * intent actions, broadcast names, package identifiers, request URLs, result tokens, message codes
 * and database settings. Every field above the database group is static final, so each String or
 * primitive value is a compile-time constant copied into the classes that read it, and changing
 * one takes a rebuild of those classes. The database group at the end is static but not final, so
 * any code can reassign it at run time.
 */
package com.altemex.daemon.constants;

public class DaemonConstants {

	/**
	 * A value saved under one of these keys is found again only through the exact same string, so
	 * respelling a value loses access to what was stored under the old one.
	 */
	public static final String SHARED_MONITOR = "shared_monitor";
	public static final String SHARED_HOT_SPURS_KEY = "shared_hot_spurs_key";
	public static final String SHARED_CURRENT_LAT = "shared_current_lat";
	public static final String SHARED_CURRENT_LON = "shared_current_lon";
	public static final String SHARED_MUSIC_POSITION = "shared_music_position";

	public static final String SHARED_CURRENT_CITY = "shared_current_city";

	/**
	 * The value's spelling differs from the constant's name; only the value string has to match
	 * between writer and reader.
	 */
	public static final String SHARED_FIRST_INIT = "shared_firist_init";

	public static final String SHARES_UP_TIME = "shares_up_time";

	/**
	 * Intent actions are compared as exact strings, so senders and filters must both take them
	 * from these constants.
	 */
	public static final String ACTION_POP_VISIBLE = "action_pop_visible";
	public static final String ACTION_POP_GONE = "action_pop_gone";
	public static final String ACTION_START_WAKEUP = "action_start_wakeup";
	public static final String ACTION_STOP_WAKEUP = "action_stop_wakeup";
	public static final String ACTION_SET_COMMAND = "action_set_commond";
	public static final String ACTION_RECORD_START = "action_record_start";
	public static final String ACTION_RECORD_STOP = "action_record_stop";
	public static final String ACTION_RECORD_CANCEL = "action_record_cancel";
	public static final String ACTION_GET_LOCATION = "action_get_location";
	public static final String ACTION_PLAY_TTS = "action_play_tts";
	public static final String ACTION_STOP_TTS = "action_stop_tts";
	public static final String ACTION_SET_WAKEUP_COMMAND = "action_set_wakeup_commond";

	public static final String ACTION_RECORD_SMS = "action_record_sms";

	/**
	 * Broadcast names sent to listeners; like the actions above, they match only by exact string.
	 */
	public static final String BROADCAST_CONTROL_NOTICE = "broadcast_control_notice";
	public static final String BROADCAST_INIT_DONE = "broadcast_init_done";
	public static final String BROADCAST_RECORD_START = "broadcast_record_start";
	public static final String BROADCAST_RECORD_DONE = "broadcast_record_done";
	public static final String BROADCAST_RECORD_STOP = "broadcast_record_stop";

	/**
	 * Being a compile-time false, it makes code guarded by if (DEBUG) never run; turning it on
	 * takes a rebuild of every class that reads it.
	 */
	public static final boolean DEBUG = false;

	/**
	 * Package-style identifiers under one shared prefix, each distinct from the others, including
	 * the two further down; as String constants they can also serve as case labels in a switch.
	 */
	public static final String PACKAGE_CALENDAR = "cn.gardario.calendar";

	public static final String PACKAGE_CHAT = "cn.gardario.chat";

	public static final String PACKAGE_COOKBOOK = "cn.gardario.cookbook";
	public static final String PACKAGE_FLIGHT = "cn.gardario.flight";
	public static final String PACKAGE_HOTLINE = "cn.gardario.hotline";
	public static final String PACKAGE_MOVIE = "cn.gardario.movie";
	public static final String PACKAGE_MUSIC = "cn.gardario.music";
	public static final String PACKAGE_NEWS = "cn.gardario.news";
	public static final String PACKAGE_NOVEL = "cn.gardario.novel";
	public static final String PACKAGE_SETTING = "cn.gardario.setting";
	public static final String PACKAGE_TRAIN = "cn.gardario.train";
	public static final String PACKAGE_TRANSLATION = "cn.gardario.translation";
	public static final String PACKAGE_VIDEO = "cn.gardario.video";
	public static final String PACKAGE_WEATHER = "cn.gardario.weather";
	public static final String PACKAGE_WEBSEARCH = "cn.gardario.websearch";
	public static final String PACKAGE_WEBSITE = "cn.gardario.website";

	public static final String PACKAGE_CALL = "cn.gardario.call";
	public static final String PACKAGE_HELP = "cn.gardario.help";
	public static final String PACKAGE_TRAFFIC_CONTROL = "cn.gardario.traffic.control";
	public static final String PACKAGE_SMS = "cn.gardario.sms";
	public static final String PACKAGE_ALARM = "cn.gardario.alarm";
	public static final String PACKAGE_REMINDER = "cn.gardario.reminder";

	public static final String PACKAGE_LOCAL_SEARCH = "cn.gardario.localsearch";

	public static final String PACKAGE_MAP = "cn.gardario.map";
	public static final String PACKAGE_TRAFFIC_VIOLATION = "cn.gardario.traffic.violation";

	public static final String DEAL_SEARCH = "DEAL_SEARCH";

	public static final String BROADCAST_RECORD_VOLUME = "broadcast_record_volume";

	public static final String BROADCAST_RECOGNIZE_PARTICAL_RESULT = "broadcast_recognize_partical_result";

	public static final String BROADCAST_RECOGNIZE_TEXT_RESULT = "broadcast_recognize_text_result";

	public static final String BROADCAST_NET_END = "broadcast_net_end";
	public static final String BROADCAST_NET_END_ERROR = "broadcast_net_end_error";

	public static final String BROADCAST_FIXED_END_ERROR = "broadcast_fixed_end_error";
	public static final String BROADCAST_FIXED_END = "broadcast_fixed_end";

	public static final String BROADCAST_SMS_CONTENT = "broadcast_sms_content";
	public static final String BROADCAST_SMS_SEND_ACTION = "broadcast_sms_send_actioin";
	public static final String BROADCAST_SMS_DELIVERED_ACTION = "broadcast_sms_delivered_action";
	/**
	 * Holds the very same string as BROADCAST_SMS_CONTENT, so an equals test or intent filter
	 * cannot tell the two apart, and anything keyed on one also matches the other.
	 */
	public static final String BROADCAST_SMS_CONTENT_COPY = "broadcast_sms_content";

	public static final String BROADCAST_ALARM_DELETE = "broadcast_alarm_delete";

	public static final String BROADCAST_TTS_BEGIN = "broadcast_tts_begin";
	public static final String BROADCAST_TTS_END = "broadcast_tts_end";
	public static final String BROADCAST_TTS_ERROR = "broadcast_tts_error";

	public static final String BROADCAST_RECORD_ERROR = "broadcast_record_error";

	/**
	 * Same string as the platform's connectivity change broadcast action, so a filter built from
	 * it matches that system broadcast.
	 */
	public static final String CONNECTIVITY_CHANGE_ACTION = "android.net.conn.CONNECTIVITY_CHANGE";

	public static final String BROADCAST_STOP_MEDIA = "broadcast_stop_media";
	public static final String BROADCAST_START_MEDIA = "broadcast_start_media";
	public static final String BROADCAST_DESTROY_MEDIA = "broadcast_destory_media";

	/**
	 * Signature permission that receivers of the app's own broadcasts require of their senders,
	 * so that other apps cannot send them; declared and requested in the manifest.
	 */
	public static final String PERMISSION_BROADCAST = "com.altemex.daemon.DYNAMIC_RECEIVER_NOT_EXPORTED_PERMISSION";

	/**
	 * Complete request URLs with vendor and query already fixed; three carry their query term
	 * percent-encoded and the movie one as raw text, and nothing in this class fills in any part
	 * of them.
	 */
	public static final String SEARCH_URL_MOVIE = "http://m.sm.cn/api/sc_sm?vendor=100002&q=电影&request_sc=yisou_pan";
	public static final String SEARCH_URL_HOT_SONGS = "http://api.m.sm.cn/sc_sm?vendor=100002&q=%E7%83%AD%E9%97%A8%E6%AD%8C%E6%9B%B2&request_sc=xiami";
	public static final String SEARCH_URL_NEWS = "http://m.sm.cn/api/sc_sm?vendor=100002&q=%E6%96%B0%E9%97%BB&request_sc=news_list";
	public static final String SEARCH_URL_WEATHER = "http://api.m.sm.cn/sc_sm?q=%E5%A4%A9%E6%B0%94&vendor=100002&request_sc=shortcut_searcher::weather";

	public static final String PACKAGE_APP_MANAGER = "cn.gardario.appmgr";
	public static final String PACKAGE_CALCULATOR = "cn.gardario.calculator";

	public static final String API_KEY = "YOUR_API_KEY";
	

	public static final String SHARED_IS_OPEN_DESK = "shared_is_open_desk";

	/**
	 * These tokens, like DEAL_SEARCH above, hold values equal to their own upper-case names,
	 * unlike the lowercase action and broadcast strings.
	 */
	public static final String ACT_OPEN = "ACT_OPEN";
	public static final String ACT_CLOSE = "ACT_CLOSE";

	public static final String APP_DOWNLOAD = "APP_DOWNLOAD";
	public static final String WEBSITE_OPEN = "WEBSITE_OPEN";

	public static final String REMINDER_SET = "REMINDER_SET";

	public static final String APP_UNINSTALL = "APP_UNINSTALL";
	public static final String APP_LAUNCH = "APP_LAUNCH";
	public static final String APP_INSTALL = "APP_INSTALL";

	public static final String URL_KEY = "url";

	/**
	 * Messages from the SMS card to the main screen: dictation of the content starts, and the
	 * dictated content has arrived.
	 */
	public static final int MSG_SMS_RECORD_START = 0x10000;
	/**
	 * In decimal the pair are 65536 and 65537, one apart.
	 */
	public static final int MSG_SMS_RECORD_RESULT = 0x10001;


	public static final String ALARM_SERVICE_ACTION = "alarm_service_action";

	/**
	 * Upper-case tokens equal to their names; the spelling of OBJ_VOLUMN is part of its value, so
	 * matching code must use it as written.
	 */
	public static final String OBJ_3G = "OBJ_3G";
	public static final String OBJ_4G = "OBJ_4G";
	public static final String OBJ_GPS = "OBJ_GPS";
	public static final String OBJ_TIME = "OBJ_TIME";
	public static final String OBJ_HOME = "OBJ_HOME";
	public static final String OBJ_WIFI = "OBJ_WIFI";
	public static final String OBJ_LIGHT = "OBJ_LIGHT";
	public static final String OBJ_VOLUMN = "OBJ_VOLUMN";
	public static final String OBJ_ROTATION = "OBJ_ROTATION";
	public static final String OBJ_BLUETOOTH = "OBJ_BLUETOOTH";
	public static final String OBJ_AUTOLIGHT = "OBJ_AUTOLIGHT";
	public static final String OBJ_MODEL_MUTE = "OBJ_MODEL_MUTE";
	public static final String OBJ_MODEL_VIBRA = "OBJ_MODEL_VIBRA";

	public static final String YP_CALL = "YP_CALL";

	public static final String API_TOKEN = "YOUR_API_SECRET";

	public static final String QUESTION_MUSIC = "question_music";
	public static final String QUESTION_FILM = "question_film";
	public static final String QUESTION_NEWS = "question_news";
	public static final String QUESTION_WEATHER = "question_weather";

	public static final String QUESTION_TYPE = "question_type";
	public static final String APP_UPDATE = "app_update";
	public static final String APP_DOWNLOAD_URL = "app_download_url";

	/**
	 * Keys for attached data; lookup is by exact string, so reader and writer must share the
	 * constant, and a key that was never written returns null or the caller's default.
	 */
	public static final String EXTRA_RECOGNIZE_BUNDLE = "extra_recognize_bundle";
	public static final String EXTRA_RECOGNIZE_VOLUME = "extra_recognize_volume";
	public static final String EXTRA_RECOGNIZE_TEXT = "extra_recognize_text";
	public static final String EXTRA_RECOGNIZE_PARTICAL = "extra_recognize_partical";
	public static final String EXTRA_INIT_ERROR = "extra_init_error";
	public static final String EXTRA_IS_MONITOR = "extra_ismonitor";
	public static final String EXTRA_CONTROL_NOTICE = "extra_control_notice";
	public static final String EXTRA_CONTROL_NOTICE_TEXT = "extra_control_notice_text";
	public static final String EXTRA_TTS_TEXT = "extra_tts_text";

	/**
	 * SHARED_WAKEUPA_APP_SWITCH mixes an upper-case letter into its value, and key matching is
	 * case-sensitive, so it must be used exactly as spelled here.
	 */
	public static final String SHARED_DAEMON = "shared_daemon";
	public static final String SHARED_WIDGET_SWITCH = "shared_widget_switch";
	public static final String SHARED_TTS_SWITCH = "shared_tts_switch";
	public static final String SHARED_WAKEUP_DEVICE_SWITCH = "shared_wakeup_device_switch";
	public static final String SHARED_WAKEUPA_APP_SWITCH = "shared_wakeupA_app_switch";
	public static final String SHARED_WAKEUP_DEVICE_COMMAND = "shared_wakeup_device_commond";
	public static final String SHARED_WAKEUP_APP_COMMAND = "shared_wakeup_app_commond";


    /**
     * From here on the fields are not final, so they are not constants copied into callers: reads
     * fetch the field at run time and any class can reassign them.
     */
    public static String databaseName = "demon_database";
    public static int databaseVersion = 2;
    /**
     * Short camelCase key strings, each distinct; matching is case-sensitive, so stores keyed on
     * them depend on this exact form.
     */
    public static String alarmIdKey = "alarm_id";
    public static String typeKey = "type";
    public static String repeatKey = "repeat";
    public static String repeatStringKey = "repeatString";
    public static String timeKey = "time";
    public static String setTimeKey = "setTime";
    public static String ringPositionKey = "ringPosition";
    public static String openKey = "open";
    public static String openTipKey = "openTip";
    public static String tipKey = "tip";
}
