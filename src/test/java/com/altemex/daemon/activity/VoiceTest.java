/*
 * Drives MainActivity end to end under Robolectric, with a question arriving as words through a
 * shadowed AudioRecord. ask taps a button and then calls step until the voice button is shown
 * again. step pumps the main looper and passes every intent started for USCUnderstanderService to
 * one service controller, because Robolectric only records startService calls. bubbles then reads
 * the conversation out of the scroll view. setUp must start the stub server, register the contacts
 * provider and write the hot words before it builds the activity, since the activity reads them
 * while it is created.
 */
package com.altemex.daemon.activity;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Environment;
import android.os.Looper;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.Settings;
import android.telephony.SmsManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.altemex.daemon.R;
import com.altemex.daemon.TableProvider;
import com.altemex.daemon.adapter.PoiAdapter;
import com.altemex.daemon.constants.DaemonConstants;
import com.altemex.daemon.model.PoiObject;
import com.altemex.daemon.service.USCUnderstanderService;
import com.altemex.daemon.util.ContactQuery;
import com.altemex.daemon.util.DatabaseHelper;
import com.altemex.daemon.util.DeviceController;
import com.altemex.daemon.util.JsonParser;
import com.altemex.daemon.view.ContainerScrollView;
import com.google.gson.Gson;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSmsManager;
import org.robolectric.shadows.ShadowWebView;

import java.io.File;
import java.net.ServerSocket;
import java.nio.charset.Charset;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Scanner;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Asking by voice as the user does: the main screen, a tap on the voice button, the words coming
 * from the microphone, the understanding service, the question and the answer in the conversation,
 * the answer spoken.
 */
@RunWith(RobolectricTestRunner.class)
public class VoiceTest {

	/**
	 * The Robolectric application used for every preference, system service, content resolver and
	 * recorded start in these tests.
	 */
	private final Application app = RuntimeEnvironment.getApplication();
	/**
	 * TTS texts taken from action_play_tts intents in step, in the order they were started; only a
	 * test itself clears the list.
	 */
	private final List<String> spoken = new ArrayList<String>();
	private MainActivity main;
	/**
	 * Built by step on the first intent aimed at the understanding service and reused afterwards,
	 * so the service keeps its state from one question to the next within a test.
	 */
	private ServiceController<USCUnderstanderService> service;
	/**
	 * Kept so tearDown can close the SQLite database that the provider opened for this test.
	 */
	private ContactsProvider contacts;
	/**
	 * Raised before each startCommand, so every start gets a new id, as the system gives them.
	 */
	private int startId;

	@Before
	public void setUp() throws Exception {
		StubServer.start();
		ShadowChoreographer.setPaused(true); // endless animations do not move the clock on
		// The provider is registered under the real contacts authority, so queries on the
		// ContactsContract URIs reach its two tables instead of the device's contacts.
		contacts = Robolectric.setupContentProvider(ContactsProvider.class, ContactsContract.AUTHORITY);
		// The hot words must be written before the activity is built, because its five hint views
		// are filled from this preference.
		app.getSharedPreferences("shared_daemon", Context.MODE_PRIVATE).edit()
				.putString("shared_hot_spurs_key", "[\"天气\",\"新闻\",\"笑话\",\"音乐\",\"电影\"]").commit();
		// setup() takes the activity through create, start and resume, so it is visible and its
		// receivers are registered before any test runs.
		main = Robolectric.buildActivity(MainActivity.class).setup().get();
	}

	@After
	public void tearDown() {
		contacts.db.close();
	}

	@Test
	public void hintsShowEachHotWordOnce() throws Exception {
		List<String> shown = new ArrayList<String>();
		int[] hints = {R.id.text_remind1, R.id.text_remind2, R.id.text_remind3, R.id.text_remind4, R.id.text_remind5};
		// Order is not checked. There are five hints and five distinct words, so containsAll
		// passing means each word fills exactly one hint.
		for (int hint : hints) {
			shown.add(((TextView) main.findViewById(hint)).getText().toString());
		}
		assertTrue(shown.toString(), shown.containsAll(Arrays.asList("天气", "新闻", "笑话", "音乐", "电影")));
	}

	@Test
	public void webAnswerShowsThePage() throws Exception {
		// The first bubble is the recognised question and the second is the answer; the answer
		// must also be the last text sent to TTS.
		assertEquals(Arrays.asList("今天天气怎么样", "为您找到以下结果"), ask("今天天气怎么样"));
		assertEquals("为您找到以下结果", last(spoken));
		ShadowWebView page = shadowOf((android.webkit.WebView) main.findViewById(R.id.webview_result));
		assertTrue(page.getLastLoadDataWithBaseURL().data.contains("今天天气怎么样"));
	}

	@Test
	public void speechFollowsTheTtsSwitch() throws Exception {
		assertEquals(Arrays.asList("三加五等于多少", "三加五等于8"), ask("三加五等于多少"));
		assertEquals("三加五等于8", last(spoken));
		// Steps up to 100 times (about 2 s of looper time and real time) until some
		// broadcast_tts_end has been sent, then checks that the start of speech was broadcast too.
		for (int i = 0; i < 100 && !broadcast("broadcast_tts_end"); i++) {
			step();
		}
		assertTrue(broadcast("broadcast_tts_begin") && broadcast("broadcast_tts_end"));

		// With the switch off the answer still appears as a bubble, but no action_play_tts intent
		// reaches step, so spoken stays empty.
		app.getSharedPreferences("shared_daemon", Context.MODE_PRIVATE).edit().putBoolean("shared_tts_switch", false).commit();
		spoken.clear();
		assertEquals("你好，有什么可以帮你？", last(ask("你好")));
		assertTrue(spoken.toString(), spoken.isEmpty());
	}

	@Test
	public void offlineAnswerIsTheSame() throws Exception {
		List<String> online = ask("三加五等于多少");
		// With no active network the next question takes the offline path. Bubbles pile up, so
		// with online = [q, a] and both = [q, a, q, a'], subList(2, 4) = [q, a'] must equal
		// online.
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		List<String> both = ask("三加五等于多少");
		assertEquals(online, both.subList(2, 4));
		assertEquals(4, both.size());
	}

	@Test
	public void routeOpensTheMapOrAsksForADestination() throws Exception {
		ask("导航到天安门");
		// getNextStartedActivity removes and returns the oldest recorded start, so each check
		// reads the activity that the question just before it launched.
		Intent map = shadowOf(app).getNextStartedActivity();
		assertEquals(WebActivity.class.getName(), map.getComponent().getClassName());
		assertTrue(map.getStringExtra("url"), map.getStringExtra("url").contains("destination=天安门"));
		assertEquals("没有目的地我也不知道怎么走啊", last(ask("导航")));
	}

	@Test
	public void callOneNumberCountsDownThenCalls() throws Exception {
		contact("张三", "13800138000");
		assertEquals(Arrays.asList("给张三打电话", "正在呼叫张三"), ask("给张三打电话"));
		assertEquals("13800138000", text(R.id.text_num));
		// The call waits on a countdown: only after the main looper is moved on by 6 s is the
		// ACTION_CALL intent recorded.
		shadowOf(Looper.getMainLooper()).idleFor(6, TimeUnit.SECONDS);
		Intent call = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:13800138000", call.getDataString());
		// The service compiled the contact into the offline user data, each list closed.
		File userData = new File(Environment.getExternalStorageDirectory(), "altemex/usc.dat");
		assertTrue(new Scanner(userData, "UTF-8").useDelimiter("\\A").next().contains("<Contact>张三\n</Contact>"));
	}

	@Test
	public void callEndsInItsOwnEntryAfterANewerQuestion() throws Exception {
		contact("王小明", "13700137000");
		ask("打电话给王小明");
		String answer = last(ask("今天几号"));
		assertEquals(Arrays.asList("打电话给王小明", "正在呼叫王小明", "今天几号", answer), bubbles());
		// The countdown runs out after a newer question has been answered. The call's own answer
		// bubble is replaced in place, and the later exchange is left as it was.
		shadowOf(Looper.getMainLooper()).idleFor(6, TimeUnit.SECONDS);
		assertEquals("tel:13700137000", shadowOf(app).getNextStartedActivity().getDataString());
		assertEquals(Arrays.asList("打电话给王小明", "电话已完成", "今天几号", answer), bubbles());
	}

	@Test
	public void callSeveralNumbersANumberOrNobody() throws Exception {
		contact("李四", "13800138001", "010-12345678");
		assertEquals("您要拨打李四哪个号码？", last(ask("给李四打电话")));
		ListView numbers = (ListView) main.findViewById(R.id.list_num);
		// Both numbers inserted for the contact become rows, so tapping position 1 picks the
		// second one, 010-12345678.
		assertEquals(2, numbers.getAdapter().getCount());
		shadowOf(numbers).performItemClick(1);
		assertEquals("010-12345678", text(R.id.text_num));
		// A number spoken as digits is dialled without looking up a contact, and a name with no
		// contact gets the not-found answer.
		assertEquals("正在呼叫13912345678", last(ask("打电话给13912345678")));
		assertEquals("没有找到这个人的电话号码", last(ask("给王五打电话")));
	}

	@Test
	public void hotlineCallsItsNumberOrOffersThem() throws Exception {
		assertEquals("正在呼叫中国移动客服", last(ask("打电话给中国移动")));
		assertEquals("10086", text(R.id.text_num));
		// A hotline with more than one number offers a list of two instead of calling.
		assertEquals("您要拨打急救中心哪个号码？", last(ask("呼叫急救中心")));
		assertEquals(2, ((ListView) main.findViewById(R.id.list_num)).getAdapter().getCount());
	}

	@Test
	public void smsTakesDictationAndSends() throws Exception {
		contact("张三", "13800138000");
		ask("给张三发短信说明天见");
		assertEquals("张三", text(R.id.text_sms_name));
		assertEquals("13800138000", text(R.id.text_sms_num));
		assertEquals("明天见", text(R.id.edit_sms_content));
		// Dictation through the SMS card's own voice button is appended to the text already in the
		// card instead of replacing it.
		ask("晚上七点", R.id.ima_sms_vioce);
		assertEquals("明天见晚上七点", text(R.id.edit_sms_content));
		// An alarm switched off in the alarm list says so under the same action, with no text.
		main.sendBroadcast(new Intent("broadcast_sms_content").putExtra("id", 1).putExtra("open", false));
		// One step lets the broadcast reach its receiver before the card's text is checked again.
		step();
		assertEquals("明天见晚上七点", text(R.id.edit_sms_content));
		main.findViewById(R.id.button_sms_send).performClick();
		ShadowSmsManager.TextSmsParams sent = shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams();
		assertEquals("13800138000", sent.getDestinationAddress());
		assertEquals("明天见晚上七点", sent.getText());
		// Firing the sent PendingIntent with RESULT_OK is what the screen takes as the report that
		// the message went.
		sent.getSentIntent().send(Activity.RESULT_OK);
		step();
		assertEquals("短信已发送成功", last(bubbles()));
		// A card that has not sent takes no report; the one that sent takes its first alone.
		ask("给张三发短信说晚上见");
		List<String> before = ask("给张三发短信说周末见");
		// Collects every send button in the conversation, depth-first in child order, so the last
		// one belongs to the newest SMS card.
		List<View> send = views(main.findViewById(R.id.main_scroll), R.id.button_sms_send, new ArrayList<View>());
		send.get(send.size() - 1).performClick();
		sent = shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams();
		sent.getSentIntent().send(Activity.RESULT_OK);
		step();
		// The delivery report comes after the sent report. before gets only one success bubble, so
		// neither the delivery report nor the earlier card adds a bubble.
		sent.getDeliveryIntent().send(Activity.RESULT_OK);
		step();
		before.add("短信已发送成功");
		assertEquals(before, bubbles());
	}

	@Test
	public void appsLaunchUninstallDownloadOrItIsThisOne() throws Exception {
		PackageInfo notes = new PackageInfo();
		notes.packageName = "com.example.notes";
		notes.applicationInfo = new ApplicationInfo();
		notes.applicationInfo.packageName = notes.packageName;
		notes.applicationInfo.nonLocalizedLabel = "记事本";
		// The package gets a label and a launcher activity, so a question can resolve the label to
		// the package and start the activity.
		shadowOf(app.getPackageManager()).installPackage(notes);
		ComponentName activity = new ComponentName(notes.packageName, "com.example.notes.Main");
		IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
		launcher.addCategory(Intent.CATEGORY_LAUNCHER);
		shadowOf(app.getPackageManager()).addActivityIfNotPresent(activity);
		shadowOf(app.getPackageManager()).addIntentFilterForActivity(activity, launcher);

		ask("打开记事本");
		assertEquals(activity, shadowOf(app).getNextStartedActivity().getComponent());
		ask("卸载记事本");
		Intent uninstall = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_DELETE, uninstall.getAction());
		assertEquals("package:com.example.notes", uninstall.getDataString());
		// No installed app carries this label, so the answer offers a download instead of
		// launching anything.
		assertEquals("记账本下载地址", last(ask("打开记账本")));
		// 小精灵 is also the default device wake word in the settings screen; here it is answered as
		// this app itself and nothing is launched.
		assertEquals("我就在这里呀", last(ask("打开小精灵")));
	}

	@Test
	public void websiteOpensItsPage() throws Exception {
		ask("打开新浪");
		Intent page = shadowOf(app).getNextStartedActivity();
		assertEquals(WebActivity.class.getName(), page.getComponent().getClassName());
		assertEquals("http://www.sina.com.cn", page.getStringExtra("url"));
	}

	@Test
	public void reminderSavesSchedulesAndShowsTheAlarm() throws Exception {
		// Expected trigger: tomorrow at 08:30:00.000 local time, built the same way the question
		// phrases it.
		Calendar at = Calendar.getInstance();
		at.add(Calendar.DAY_OF_MONTH, 1);
		at.set(Calendar.HOUR_OF_DAY, 8);
		at.set(Calendar.MINUTE, 30);
		at.set(Calendar.SECOND, 0);
		at.set(Calendar.MILLISECOND, 0);
		// The bubble shows the time with a leading space, while TTS says the full date and time,
		// formatted "yyyy-MM-dd HH:mm".
		assertEquals(" 08:30的提醒已设置好", last(ask("明天八点半提醒我开会")));
		assertEquals(new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US).format(at.getTime()) + "的提醒已设置好", last(spoken));
		assertEquals("08:30", text(R.id.text_time));
		assertEquals("开会", text(R.id.text_tip));
		Cursor row = new DatabaseHelper(app, DaemonConstants.databaseName, null, DaemonConstants.databaseVersion)
				.getReadableDatabase().query(DaemonConstants.databaseName, null, "tip=? and time=?", new String[] {"开会", " 08:30"}, null, null, null);
		assertEquals(1, row.getCount());
		AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
		ShadowAlarmManager.ScheduledAlarm reminder = shadowOf(alarms).getNextScheduledAlarm();
		while (reminder.type != AlarmManager.RTC_WAKEUP) { // the understanding service's keep-alive counts elapsed time
			reminder = shadowOf(alarms).getNextScheduledAlarm();
		}
		// Compared in whole seconds, so differences below a second in the scheduled time do not
		// matter.
		assertEquals(at.getTimeInMillis() / 1000, reminder.triggerAtTime / 1000);
		// Another alarm switched in the list leaves the card's switch to the user.
		main.sendBroadcast(new Intent("broadcast_sms_content").putExtra("id", 0).putExtra("open", false));
		step();
		// Tapping the card's own toggle switches the reminder off, and its open column is stored
		// as 0.
		main.findViewById(R.id.toggle_tip).performClick();
		row = new DatabaseHelper(app, DaemonConstants.databaseName, null, DaemonConstants.databaseVersion)
				.getReadableDatabase().query(DaemonConstants.databaseName, new String[] {"open"}, "tip=?", new String[] {"开会"}, null, null, null);
		row.moveToFirst();
		assertEquals(0, row.getInt(0));
		// A reminder with no time is refused with an example of how to say one.
		assertEquals("请说出提醒的时间，例如：明天八点提醒我开会", last(ask("提醒我开会")));
	}

	@Test
	public void reminderEndsInItsOwnEntryAfterANewerQuestion() throws Exception {
		ask("后天下午三点提醒我买菜");
		String answer = last(ask("今天几号"));
		Cursor row = new DatabaseHelper(app, DaemonConstants.databaseName, null, DaemonConstants.databaseVersion)
				.getReadableDatabase().query(DaemonConstants.databaseName, new String[] {"alarm_id"}, "tip=?", new String[] {"买菜"}, null, null, null);
		row.moveToFirst();
		// The alarm is deleted by its stored alarm_id, as the alarm itself would do. The
		// reminder's own bubble changes to 提醒结束 and the newer exchange stays as it was.
		app.sendBroadcast(new Intent(DaemonConstants.BROADCAST_ALARM_DELETE).putExtra("id", row.getInt(0)));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(Arrays.asList("后天下午三点提醒我买菜", "提醒结束", "今天几号", answer), bubbles());
	}

	@Test
	public void localSearchListsPlacesThatOpenTheirLinks() throws Exception {
		ask("附近的酒店");
		ListView list = (ListView) main.findViewById(R.id.lv_poi_info);
		PoiAdapter places = (PoiAdapter) list.getAdapter();
		// The search answer is expected to hold two places, and the first row shows its name and
		// its distance followed by " 米".
		assertEquals(2, places.getCount());
		View row = places.getView(0, null, list);
		assertEquals("河畔酒店", ((TextView) row.findViewById(R.id.tv_poi_name)).getText().toString());
		assertEquals("800 米", ((TextView) row.findViewById(R.id.tv_poi_distance)).getText().toString());
		row.findViewById(R.id.ll_item).performClick();
		// Tapping a row opens the web screen with that place's link.
		assertEquals(places.getPoiList().get(0).getLink(), shadowOf(app).getNextStartedActivity().getStringExtra("url"));

		// A reused row shows a place without rating or distance as such.
		PoiObject unknown = new Gson().fromJson("{\"name\":\"无名小店\",\"avg_rating\":0,\"distance\":-1,\"categories\":[]}", PoiObject.class);
		// Row 0's view is built first and then passed back in as the recycled view for row 1, so
		// stale stars or distance from row 0 would show up.
		PoiAdapter reused = new PoiAdapter(Arrays.asList(places.getPoiList().get(0), unknown), main, "酒店");
		row = reused.getView(1, reused.getView(0, null, list), list);
		int[] stars = {R.id.poi_start_1, R.id.poi_start_2, R.id.poi_start_3, R.id.poi_start_4, R.id.poi_start_5};
		for (int star : stars) {
			Drawable drawable = ((ImageView) row.findViewById(star)).getDrawable();
			// A rating of 0 leaves all five stars on the empty icon, and a distance of -1 shows an
			// empty text.
			assertEquals(R.drawable.icon_start_n, shadowOf(drawable).getCreatedFromResId());
		}
		assertEquals("", ((TextView) row.findViewById(R.id.tv_poi_distance)).getText().toString());
	}

	@Test
	public void settingsShowTheirCardAndAct() throws Exception {
		assertEquals(Arrays.asList("打开WIFI", "正在为您操作"), ask("打开WIFI"));
		assertEquals("WIFI", text(R.id.text_set_name));
		// The WIFI card both names the setting and switches WifiManager on itself, while screen
		// rotation is handed to the display settings screen.
		assertTrue(((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).isWifiEnabled());
		assertEquals("正在为您操作", last(ask("打开屏幕旋转")));
		assertEquals(Settings.ACTION_DISPLAY_SETTINGS, shadowOf(app).getNextStartedActivity().getAction());
		((ContainerScrollView) main.findViewById(R.id.main_scroll)).addAirplaneView(main, "OBJ_AIRPLANE");
		List<View> rows = views(main.findViewById(R.id.main_scroll), R.id.re_function_set, new ArrayList<View>());
		rows.get(rows.size() - 1).performClick();
		assertEquals(Settings.ACTION_AIRPLANE_MODE_SETTINGS, shadowOf(app).getNextStartedActivity().getAction());
	}

	@Test
	public void helpShowsTheHelpCard() throws Exception {
		main.findViewById(R.id.ima_main_help).performClick();
		// The help button adds one help card. Asking what the app can do adds a second card, and
		// the only bubble is the question.
		assertEquals(1, views(main.findViewById(R.id.main_scroll), R.id.re_call, new ArrayList<View>()).size());
		assertEquals(Arrays.asList("你能做什么"), ask("你能做什么"));
		assertEquals(2, views(main.findViewById(R.id.main_scroll), R.id.re_call, new ArrayList<View>()).size());
	}

	@Test
	public void errorsSayWhatWentWrong() throws Exception {
		ask("你好");
		// No sound from the microphone, after a good recording: the authority dialog.
		ask(null);
		Dialog authority = ShadowDialog.getLatestDialog();
		// A microphone that yields nothing after a good recording brings up the authority dialog,
		// which has a button_know button.
		assertTrue(authority != null && authority.isShowing());
		assertNotNull(authority.findViewById(R.id.button_know));

		// Binds a free port, points http.proxyPort at it and closes the socket, so HTTP
		// connections made through the proxy are refused.
		ServerSocket socket = new ServerSocket(0);
		String port = System.getProperty("http.proxyPort");
		System.setProperty("http.proxyPort", String.valueOf(socket.getLocalPort()));
		socket.close();
		try {
			assertEquals("网络不给力，请检查网络后再试", last(ask("你好")));
		} finally {
			System.setProperty("http.proxyPort", port);
		}

		// Without a network, an empty recording gets the did-not-hear-clearly answer instead of
		// the dialog.
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		assertEquals("没听清楚，请再说一遍", last(ask(null)));
	}

	@Test
	public void answersMissingTheirPartsAreStillAnswered() throws Exception {
		// Each JSON leaves out parts of a full answer (code, businesses, contacts or semantic),
		// and each must still end in a text answer instead of nothing.
		assertEquals("找不到该应用相关信息", last(answer("{\"service\":\"cn.gardario.appmgr\",\"code\":\"APP_LAUNCH\"}")));
		assertEquals("这个问题我还不会，换个说法试试吧",
				last(answer("{\"service\":\"cn.gardario.localsearch\",\"data\":{\"result\":{\"businesses\":[]}}}")));
		assertEquals("没有找到这个人的电话号码",
				last(answer("{\"service\":\"cn.gardario.hotline\",\"code\":\"YP_CALL\",\"semantic\":{\"intent\":{\"contacts\":[]}}}")));
		assertEquals("这个问题我还不会，换个说法试试吧", last(answer("{\"service\":\"cn.gardario.hotline\"}")));
	}

	@Test
	public void closingMainEndsItsHints() throws Exception {
		// Threads that exist before the activity is built are left out, so only threads started by
		// this activity are counted.
		Set<Thread> before = Thread.getAllStackTraces().keySet();
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		// The real-time pause gives the hint thread time to start and show MainActivity in its
		// stack.
		Thread.sleep(200);
		List<Thread> hints = new ArrayList<Thread>();
		for (Map.Entry<Thread, StackTraceElement[]> thread : Thread.getAllStackTraces().entrySet()) {
			// A new thread counts when any frame of its stack names MainActivity; exactly one such
			// thread is expected.
			if (!before.contains(thread.getKey()) && Arrays.toString(thread.getValue()).contains("MainActivity")) {
				hints.add(thread.getKey());
			}
		}
		assertEquals(1, hints.size());
		controller.pause().stop().destroy();
		hints.get(0).join(11000); // the hints change every 9.9 s
		assertFalse(hints.get(0).isAlive());
	}

	/** Hands the screen a question and the service's answer to it, as the service broadcasts them. */
	private List<String> answer(String json) throws Exception {
		// The question bubble is sent first, then the parsed answer, in the same order the service
		// broadcasts them.
		main.sendBroadcast(new Intent("broadcast_recognize_text_result").putExtra("extra_recognize_text", "问"));
		main.sendBroadcast(new Intent("broadcast_recognize_partical_result")
				.putExtra("extra_recognize_partical", JsonParser.parseResponseData(json.replace("{\"service", "{\"text\":\"问\",\"service"))));
		step();
		return bubbles();
	}

	private List<String> ask(String words) throws Exception {
		// Questions go through the main screen's voice button unless a test names another one.
		return ask(words, R.id.ima_main_voice);
	}

	/**
	 * Taps the button with the words coming from the microphone (null: a microphone that gives
	 * nothing, its reads failing as without the record permission), runs the app and its service as the system would until the voice button is back, and
	 * returns the texts of the conversation's bubbles.
	 */
	private List<String> ask(String words, int button) throws Exception {
		// null stands for a microphone that gives nothing; in that case no bytes are ever copied.
		final byte[] speech = words == null ? null : words.getBytes(Charset.forName("UTF-8"));
		ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
			int position;

			@Override
			public int readInByteArray(byte[] buffer, int offset, int size, boolean blocking) {
				for (int i = 0; speech != null && i < size; i++) {
					// After the words run out the buffer is filled with zero bytes, so every read
					// of size bytes reports a full buffer.
					buffer[offset + i] = position < speech.length ? speech[position++] : 0;
				}
				// With no speech every read returns a negative error code and fills nothing.
				return speech == null ? -3 : size;
			}
		});
		main.findViewById(button).performClick();
		step();
		View voice = main.findViewById(R.id.ima_main_voice);
		// Waits up to 400 steps, about 8 s of looper time, until the voice button shows again,
		// which is taken as the end of one exchange.
		for (int i = 0; i < 400 && voice.getVisibility() != View.VISIBLE; i++) {
			step();
		}
		// Ten more steps let work posted after the answer, such as TTS intents, reach step before
		// the bubbles are read.
		for (int i = 0; i < 10; i++) {
			step();
		}
		return bubbles();
	}

	/** Lets the main looper run for 20 ms and starts the understanding service as the system would. */
	private void step() throws Exception {
		// The real sleep lets background threads move on, and idleFor moves the main looper's
		// clock 20 ms so posted work comes due.
		Thread.sleep(20);
		shadowOf(Looper.getMainLooper()).idleFor(20, TimeUnit.MILLISECONDS);
		Intent intent;
		// Takes every recorded service start; intents for other services are dropped.
		while ((intent = shadowOf(app).getNextStartedService()) != null) {
			if (USCUnderstanderService.class.getName().equals(intent.getComponent().getClassName())) {
				if (service == null) {
					service = Robolectric.buildService(USCUnderstanderService.class, intent).create();
				}
				// The TTS text is recorded before the intent reaches the service, so spoken holds
				// everything the app asked to say.
				if ("action_play_tts".equals(intent.getAction())) {
					spoken.add(intent.getStringExtra("extra_tts_text"));
				}
				service.withIntent(intent).startCommand(0, ++startId);
			}
		}
	}

	/** The texts of the conversation's bubbles, questions and answers. */
	private List<String> bubbles() {
		List<String> texts = new ArrayList<String>();
		// The bubbles are read depth-first in child order, which puts the oldest exchange first.
		for (View bubble : views(main.findViewById(R.id.main_scroll), R.id.question_text, new ArrayList<View>())) {
			texts.add(((TextView) bubble).getText().toString());
		}
		return texts;
	}

	/**
	 * Depth-first search that adds the view itself before its children, so matches come out in
	 * on-screen order within each parent.
	 */
	private static List<View> views(View view, int id, List<View> found) {
		if (view.getId() == id) {
			found.add(view);
		}
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			views(((ViewGroup) view).getChildAt(i), id, found);
		}
		return found;
	}

	private String text(int id) {
		return ((TextView) main.findViewById(id)).getText().toString();
	}

	/**
	 * Throws on an empty list, so a test fails at once if no bubble or TTS text was produced.
	 */
	private static String last(List<String> list) {
		return list.get(list.size() - 1);
	}

	private boolean broadcast(String action) {
		// Scans every broadcast the application has sent so far in the test, not only the recent
		// ones.
		for (Intent intent : shadowOf(app).getBroadcastIntents()) {
			if (action.equals(intent.getAction())) {
				return true;
			}
		}
		return false;
	}

	private void contact(String name, String... numbers) {
		ContentValues person = new ContentValues();
		person.put(ContactsContract.Contacts.DISPLAY_NAME, name);
		person.put(ContactsContract.Contacts.HAS_PHONE_NUMBER, 1);
		// The new contact's id is read back from the URI that the provider's insert returns.
		long id = ContentUris.parseId(app.getContentResolver().insert(ContactsContract.Contacts.CONTENT_URI, person));
		for (String number : numbers) {
			ContentValues phone = new ContentValues();
			phone.put(Phone.CONTACT_ID, id);
			phone.put(Phone.NUMBER, number);
			app.getContentResolver().insert(Phone.CONTENT_URI, phone);
		}
	}

	/** The device's contacts, as ContactQuery reads them: people, and their phone numbers. */
	public static class ContactsProvider extends TableProvider {

		@Override
		protected String[] tables() {
			// The column names are the ones behind the ContactsContract constants;
			// Phone.CONTACT_ID and Phone.NUMBER map to contact_id and data1.
			return new String[] { "create table contacts (_id integer primary key, display_name text, photo_id integer, has_phone_number integer)",
					"create table phones (contact_id integer, data1 text, data2 integer, data3 text, is_primary integer, is_super_primary integer)" };
		}

		private static String table(Uri uri) {
			// Only an exact Phone.CONTENT_URI goes to phones; every other URI, including the
			// contacts one, goes to contacts.
			return Phone.CONTENT_URI.equals(uri) ? "phones" : "contacts";
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			return db.query(table(uri), projection, selection, args, null, null, order);
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			// The SQLite row id is appended to the request URI, and contact() reads that id back
			// as the contact's id.
			return ContentUris.withAppendedId(uri, db.insert(table(uri), null, values));
		}
	}

	@Test
	public void aMobileNumberOfAnyCarrierKeepsAllItsDigits() {
		// The +86 prefix, the spaces and the dashes are removed, leaving the 11 digits unchanged.
		assertEquals("17712345678", ContactQuery.normalizePhoneNumber("+86 177-1234-5678"));
	}

	@Test
	public void muteOrVibrateWithoutAnActionIsRefused() {
		// A mute or vibrate object with a null action returns false.
		assertFalse(DeviceController.executeObjectAction(app, "OBJ_MODEL_MUTE", null));
		assertFalse(DeviceController.executeObjectAction(app, "OBJ_MODEL_VIBRA", null));
	}
}
