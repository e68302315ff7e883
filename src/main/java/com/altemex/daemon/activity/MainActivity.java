/*
 * Drives the main voice-assistant screen. A tap on the microphone sends intents to
 * USCUnderstanderService to record, and status broadcasts back from it move the screen between
 * recording wave, processing spinner and idle. Each recognition result bundle is routed by its
 * service string in handleRecognizeResult to chat views, speech, calls, SMS, maps, alarms or
 * device settings. While idle the screen shows a greeting for the time of day and hot-word hints
 * that a background loop refreshes through hintHandler. onCreate must set up views before services
 * and the receiver that use them, and a Volley request checks for updates at most once per day.
 */
package com.altemex.daemon.activity;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.SurfaceView;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.umeng.message.UmengRegistrar;
import com.altemex.daemon.R;
import com.altemex.daemon.VoiceWaveController;
import com.altemex.daemon.adapter.PoiAdapter;
import com.altemex.daemon.constants.DaemonConstants;
import com.altemex.daemon.model.Alarm;
import com.altemex.daemon.model.PhoneNumberInfo;
import com.altemex.daemon.model.PoiObject;
import com.altemex.daemon.model.USCData;
import com.altemex.daemon.model.USCGeneral;
import com.altemex.daemon.model.USCIntent;
import com.altemex.daemon.model.USCResponseData;
import com.altemex.daemon.model.USCResult;
import com.altemex.daemon.model.USCSemantic;
import com.altemex.daemon.model.USCUpdate;
import com.altemex.daemon.service.MonitorService;
import com.altemex.daemon.service.PopService;
import com.altemex.daemon.service.USCUnderstanderService;
import com.altemex.daemon.util.AlarmScheduler;
import com.altemex.daemon.util.AppUtils;
import com.altemex.daemon.util.ContactQuery;
import com.altemex.daemon.util.DaemonLog;
import com.altemex.daemon.util.DatabaseHelper;
import com.altemex.daemon.util.DeviceController;
import com.altemex.daemon.util.JsonParser;
import com.altemex.daemon.view.ContainerScrollView;

import java.io.File;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.json.JSONObject;

/**
 * The activity is its own click listener for every clickable view wired in initViews; onClick
 * dispatches on the view id.
 */
public class MainActivity extends BaseActivity implements View.OnClickListener // 主页面
{

	/**
	 * The only message hintHandler acts on: re-pick the five hint words and replay their fade
	 * animations. It is sent by the loop thread started in startHintLoop.
	 */
	private static final int MSG_REFRESH_HINT = 3;
	private ContainerScrollView mScrollView; // 存放聊天内容
	private RelativeLayout mBottom;
	private LinearLayout ll_quan;
	private LinearLayout ll_nonet;
	private FrameLayout ll_hot;

	private ImageView imgAsk;
	private ImageView imgSetting;
	private ImageView imgHelp;

	private SurfaceView mySFV; // 动画效果
	/**
	 * Read from the default display metrics in initServices and passed, together with
	 * bottombaseHeight, whenever question, error or help views are added to the scroll view.
	 */
	private int screenheight; // 屏幕高度
	/**
	 * Re-measured just before question and error views are added; it stays 0 until one of those
	 * paths has run, so a help view added first receives 0.
	 */
	private int bottombaseHeight; // 底部高度

	private Context appContext;

	/**
	 * Shared by parseTimeMillis, which overwrites its fields on every call; saveAlarm reads it
	 * back afterwards to fill the returned alarm's set time.
	 */
	private Calendar cal; // 闹钟使用
	private AlarmScheduler alarmScheduler; // 闹钟使用

	private DatabaseHelper alarmDbHelper;

	private FrameLayout fl_voice; // 屏幕中间出现语音动画
	private ImageView ima_voice_b;
	private ImageView ima_voice_s;
	private TextView mRemindText1, mRemindText2,mRemindText3,mRemindText4,mRemindText5;
	/**
	 * Greeting lines for the current time slot; initViews picks one of them at random.
	 */
	private String[] mStrings;
	private VoiceWaveController voiceController;
	private Handler hintHandler;
	private TranslateAnimation textAnimation;
	private TextView mTextView;
	/**
	 * Hot words from preferences with quotes and brackets stripped, kept as one comma-separated
	 * string that showHotSpurs splits again on every refresh.
	 */
	private String hotConnect; // 热点服务
	private SoundPool soundPool; // 播放声效
	private int startSoundId, stopSoundId; // 开始停止音频声音soundId
	/**
	 * Both fields open the same preferences file; this one is read only for the speech switch in
	 * playTts and stopTts.
	 */
	private SharedPreferences daemonPreferences;
	private SharedPreferences ttsSwitchPreferences;

	/**
	 * Set by the record start broadcast and cleared by the record stop, record done and network
	 * error broadcasts.
	 */
	private boolean recording; // 是否正在录音
	private RequestQueue mQueue;
	/**
	 * Time of the last back press that showed the exit toast; starting at 0 means the first press
	 * always shows it.
	 */
	private long exitTime = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		appContext = MainActivity.this;
		String deviceToken = UmengRegistrar.getRegistrationId(MainActivity.this);
		DaemonLog.logVerbose("DaemonMain", "device_token-->" + deviceToken);
		setContentView(R.layout.activity_main);
		daemonPreferences = getSharedPreferences(
				"shared_daemon", Context.MODE_PRIVATE);
		ttsSwitchPreferences = getSharedPreferences(
				"shared_daemon", Context.MODE_PRIVATE);
		// Must run before initViews, because loadHotSpurs can start the hint loop, which sends to
		// hintHandler at once.
		initMessageHandler();

		voiceController = new VoiceWaveController(this);
		Intent initIntent = new Intent(this, PopService.class);
		initIntent.setAction("com.altemex.daemon.service.action.START");
		startService(initIntent);
		startService(new Intent(this, MonitorService.class));
		initViews();
		checkUpdate();
		initServices();
		registerStatusReceiver();
	}

	private void initMessageHandler() {
		// Created on the thread running onCreate, the UI thread, so messages sent from the loop
		// thread are handled where views may be touched.
		hintHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
					case MSG_REFRESH_HINT:
						showHotSpurs();
						startTextAnimations();
						break;
				}
				super.handleMessage(msg);
			}

		};

	}

	@Override
	protected void onResume() {
		startLocationService();
		Intent intent = new Intent();
		intent.setAction("broadcast_start_media");
		sendBroadcast(intent);
		super.onResume();
	}

	private void startLocationService() {
		Intent locationIntent = new Intent(this, USCUnderstanderService.class);
		locationIntent.setAction("action_get_location");
		startService(locationIntent);
	}

	/**
	 * Binds views and listeners, picks the hot-word panel or the no-network panel from current
	 * connectivity, loads hot words, preloads the start and stop sounds, then shows and speaks one
	 * greeting.
	 */
	public void initViews() {
		mScrollView = (ContainerScrollView) findViewById(R.id.main_scroll);
		mBottom = (RelativeLayout) findViewById(R.id.main_bottom);
		ll_quan = (LinearLayout) findViewById(R.id.li_can);
		ll_nonet = (LinearLayout) findViewById(R.id.li_connect);
		ll_hot = (FrameLayout) findViewById(R.id.frame_hot);
		imgAsk = (ImageView) findViewById(R.id.ima_main_voice);
		imgSetting = (ImageView) findViewById(R.id.ima_main_set);
		imgHelp = (ImageView) findViewById(R.id.ima_main_help);
		fl_voice = (FrameLayout) findViewById(R.id.fl_main_voice);
		ima_voice_b = (ImageView) findViewById(R.id.ima_main_voice_big);
		ima_voice_s = (ImageView) findViewById(R.id.ima_main_voice_small);
		mTextView = (TextView) findViewById(R.id.text_can);

		// 点击屏幕开始交互
		imgAsk.setOnClickListener(this);
		imgSetting.setOnClickListener(this);
		imgHelp.setOnClickListener(this);

		mySFV = (SurfaceView) findViewById(R.id.mySFV);
		// Drawn above the window with a transparent pixel format so the wave overlays the layout;
		// it is also the click target that stops recording.
		mySFV.setZOrderOnTop(true);
		mySFV.getHolder().setFormat(PixelFormat.TRANSPARENT);
		mySFV.setOnClickListener(this);
		// The same panel choice is repeated whenever a connectivity change broadcast arrives.
		if (AppUtils.isNetworkConnected(appContext)) {// 联网状态显示热点

			ll_hot.setVisibility(View.VISIBLE);
			ll_nonet.setVisibility(View.GONE);
		} else {
			ll_hot.setVisibility(View.GONE);
			ll_nonet.setVisibility(View.VISIBLE);
		}
		mRemindText1 = (TextView) findViewById(R.id.text_remind1);
		mRemindText2 = (TextView) findViewById(R.id.text_remind2);
		mRemindText3 = (TextView) findViewById(R.id.text_remind3);
		mRemindText4 = (TextView) findViewById(R.id.text_remind4);
		mRemindText5 = (TextView) findViewById(R.id.text_remind5);
		mRemindText1.setOnClickListener(this);
		mRemindText2.setOnClickListener(this);
		mRemindText3.setOnClickListener(this);
		mRemindText4.setOnClickListener(this);
		mRemindText5.setOnClickListener(this);
		loadHotSpurs();
		// Allows up to 10 simultaneous streams on the system audio stream. Clip loading is
		// asynchronous, so the returned ids are valid at once even though the audio may not be
		// ready yet.
		soundPool = new SoundPool(10, AudioManager.STREAM_SYSTEM, 5);
		startSoundId = soundPool.load(this, R.raw.mic_start, 1);
		stopSoundId = soundPool.load(this, R.raw.mic_stop, 1);
		// Slots 0 to 3 map to the morning, noon, afternoon and night string arrays.
		int timeSlot = AppUtils.getTimeSlot();
		if (timeSlot == 0) {
			mStrings = getResources().getStringArray(R.array.morning_string);
		} else if (timeSlot == 1) {
			mStrings = getResources().getStringArray(R.array.noon_string);
		} else if (timeSlot == 2) {
			mStrings = getResources().getStringArray(R.array.afternoon_string);
		} else if (timeSlot == 3) {
			mStrings = getResources().getStringArray(R.array.night_string);
		}
		int size = mStrings.length;
		// Math.random() lies in [0,1), so index is in 0..size-1; for example, size 4 and a random
		// value of 0.99 give index 3.
		int index = (int) (Math.random() * size);
		mTextView.setText(mStrings[index]);
		// The greeting is also spoken, subject to the speech switch checked in playTts.
		playTts(mStrings[index]);
	}

	/**
	 * Strips the stored value into a plain list; for example, ["a","b"] becomes a,b. A comma
	 * inside a word would split it in two. The refresh loop starts only when some text remains.
	 */
	private void loadHotSpurs() {
		hotConnect = daemonPreferences.getString("shared_hot_spurs_key", "");
		hotConnect = hotConnect.replace("\"", "");
		hotConnect = hotConnect.replace("[", "");
		hotConnect = hotConnect.replace("]", "");
		showHotSpurs();
		if (!TextUtils.isEmpty(hotConnect)) {
			startHintLoop();
		}
	}

	/**
	 * Fills the five hint views with words at five indexes from AppUtils.generateRandomNumbers
	 * over 0..size-1, and hides all five when there are no words. Runs on the UI thread from
	 * loadHotSpurs and on each MSG_REFRESH_HINT.
	 */
	private void showHotSpurs() {
		if (!TextUtils.isEmpty(hotConnect)) {
			String[] hotWords = hotConnect.split(",");
			int size = hotWords.length; // 热词总个数
			int[] randomIndexes = AppUtils.generateRandomNumbers(0, size - 1, 5);
			mRemindText1.setText(hotWords[randomIndexes[0]]);
			mRemindText2.setText(hotWords[randomIndexes[1]]);
			mRemindText3.setText(hotWords[randomIndexes[2]]);
			mRemindText4.setText(hotWords[randomIndexes[3]]);
			mRemindText5.setText(hotWords[randomIndexes[4]]);
		} else {
			mRemindText1.setVisibility(View.GONE);
			mRemindText2.setVisibility(View.GONE);
			mRemindText3.setVisibility(View.GONE);
			mRemindText4.setVisibility(View.GONE);
			mRemindText5.setVisibility(View.GONE);
		}
	}

	/**
	 * volatile because the loop thread reads it while the UI thread sets it in hideRemindTexts and
	 * onDestroy; once it is true, the loop sends nothing more after its current sleep.
	 */
	private volatile boolean hintPaused;
	/**
	 * Sends one refresh immediately and then one every 9.9 s from a plain background thread. Each
	 * call starts a separate thread, and all of them stop on the same hintPaused flag.
	 */
	private void startHintLoop() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					while (!hintPaused) {
						hintHandler.sendEmptyMessage(MSG_REFRESH_HINT);
						Thread.sleep(9900);
					}
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}).start();

	}

	/**
	 * Reads the display height, creates cal, the alarm database helper and AlarmScheduler, and
	 * installs the handler through which mScrollView reports its recording events back to the
	 * activity.
	 */
	public void initServices() {
		appContext = MainActivity.this; // 初始页面
		Rect frame = new Rect();
		getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
		DisplayMetrics dm = new DisplayMetrics();
		this.getWindowManager().getDefaultDisplay().getMetrics(dm);
		screenheight = dm.heightPixels;
		cal = Calendar.getInstance();// 初始化游标器获取当前时间毫秒数
		alarmDbHelper = new DatabaseHelper(appContext,
				DaemonConstants.databaseName, null,
				DaemonConstants.databaseVersion);

		alarmScheduler = new AlarmScheduler(appContext);
		// MSG_SMS_RECORD_START begins a recording under action_record_sms, with the same wave UI
		// as the microphone button. MSG_SMS_RECORD_RESULT stops the spinner and brings the
		// microphone button back.
		mScrollView.mHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
					case DaemonConstants.MSG_SMS_RECORD_START:
						Intent startRecord = new Intent();
						startRecord.setClass(MainActivity.this,
								USCUnderstanderService.class);
						startRecord.setAction("action_record_sms");
						MainActivity.this.startService(startRecord);
						imgAsk.setVisibility(View.GONE);
						mySFV.setVisibility(View.VISIBLE);
						voiceController.startWave(mySFV);
						break;
					case DaemonConstants.MSG_SMS_RECORD_RESULT:
						ima_voice_b.clearAnimation();
						ima_voice_s.clearAnimation();
						imgAsk.setVisibility(View.VISIBLE);
						fl_voice.setVisibility(View.GONE);
						break;
				}
				super.handleMessage(msg);
			}
		};
	}

	/**
	 * Registered with DaemonConstants.PERMISSION_BROADCAST, so only broadcasters holding that
	 * permission are delivered; onDestroy unregisters it. The system connectivity action is
	 * included so the hot-word and no-network panels can switch.
	 */
	private void registerStatusReceiver() {
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("broadcast_init_done");
		intentFilter.addAction("broadcast_net_end_error");
		intentFilter.addAction("broadcast_record_start");
		intentFilter.addAction("broadcast_record_done");
		intentFilter.addAction("broadcast_record_stop");
		intentFilter.addAction("broadcast_record_volume");
		intentFilter.addAction("broadcast_recognize_partical_result");
		intentFilter.addAction("broadcast_recognize_text_result");
		intentFilter.addAction("broadcast_control_notice");
		intentFilter.addAction("broadcast_record_error");
		intentFilter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
		intentFilter.addAction("broadcast_fixed_end");
		intentFilter.addAction("broadcast_fixed_end_error");
		this.registerReceiver(statusReceiver, intentFilter, DaemonConstants.PERMISSION_BROADCAST, null);
	}

	/**
	 * Runs on the main thread and drives the recording UI. Start, done and stop actions update
	 * recording, stop swaps the wave for the spinner, and partial and fixed-end results go to
	 * handleRecognizeResult. Text results add the user's question, and the error actions reset the
	 * UI, then append an error bubble or open showAuthorityDialog.
	 */
	BroadcastReceiver statusReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			Bundle bundle = intent.getExtras();
			String action = intent.getAction();
			switch (action) {
				case "broadcast_recognize_text_result":
					ll_quan.setVisibility(View.GONE);
					mScrollView.setVisibility(View.VISIBLE);
					// Measured here because the bottom bar only has a height once layout has run.
					bottombaseHeight = mBottom.getMeasuredHeight();
					String recognizeText = bundle
							.getString("extra_recognize_text");
					// A trailing Chinese full stop is dropped only in the first branch, while both
					// branches rewrite pm25; for example, 今天pm25多少。 becomes 今天pm2.5多少.
					if (!TextUtils.isEmpty(recognizeText.trim())) {
						if (recognizeText.endsWith("。")) {
							recognizeText = recognizeText.substring(0,
									recognizeText.length() - 1);
							recognizeText = recognizeText.replace("pm25",
									"pm2.5");
							mScrollView.addQuestionView(context,
									recognizeText, screenheight,
									bottombaseHeight);

						} else {
							recognizeText = recognizeText.replace("pm25",
									"pm2.5");
							mScrollView.addQuestionView(context,
									recognizeText, screenheight,
									bottombaseHeight);
						}
						mScrollView.post(new Runnable() {
							@Override
							public void run() {
								// 使滚动条在底部，专门用一个线程，是让UI有机会在布局调整好之后再滚，不然可能效果会不好。
								mScrollView
										.fullScroll(View.FOCUS_DOWN);
							}
						});
					}
					break;
				// After the parsed USCResponseData is routed, the spinner started by
				// startVoiceAnimation is stopped and the microphone button comes back.
				case "broadcast_recognize_partical_result":
					handleRecognizeResult(bundle);
					ima_voice_b.clearAnimation();
					ima_voice_s.clearAnimation();
					imgAsk.setVisibility(View.VISIBLE);
					fl_voice.setVisibility(View.GONE);
					break;
				// The recorder's volume level sets the amplitude of the wave drawn on mySFV.
				case "broadcast_record_volume":
					if (bundle != null) {
						int soundSize = bundle
								.getInt("extra_recognize_volume");
						voiceController.updateVolume(soundSize);
					}
					break;
				case "broadcast_control_notice":
					break;
				// Recording has ended and a result is pending, so the wave is replaced by the
				// rotating spinner and the stop sound plays.
				case "broadcast_record_stop":
					recording = false;
					voiceController.stopWave(mySFV);
					mySFV.setVisibility(View.GONE);
					startVoiceAnimation();
					break;
				// Online recognition failed: every panel except the chat scroll view is hidden,
				// and a network error bubble is appended.
				case "broadcast_net_end_error":
					recording = false;
					voiceController.stopWave(mySFV);
					ima_voice_b.clearAnimation();
					ima_voice_s.clearAnimation();
					imgAsk.setVisibility(View.VISIBLE);
					fl_voice.setVisibility(View.GONE);
					mySFV.setVisibility(View.GONE);
					mScrollView.setVisibility(View.VISIBLE);
					ll_quan.setVisibility(View.GONE);
					ll_nonet.setVisibility(View.GONE);
					ll_hot.setVisibility(View.GONE);
					mScrollView.setVisibility(View.VISIBLE);
					bottombaseHeight = mBottom
							.getMeasuredHeight();
					mScrollView.addErrorView(context,
							getResources().getString(
									R.string.net_error_text), screenheight,
							bottombaseHeight);
					break;
				// A recorder failure resets the wave, spinner and button, then opens the dialog
				// from showAuthorityDialog.
				case "broadcast_record_error":
					voiceController.stopWave(mySFV);
					mySFV.setVisibility(View.GONE);
					ima_voice_b.clearAnimation();
					ima_voice_s.clearAnimation();
					imgAsk.setVisibility(View.VISIBLE);
					fl_voice.setVisibility(View.GONE);
					showAuthorityDialog();
					break;
				// Same reset as the network error, but the appended bubble uses lixian_text.
				case "broadcast_fixed_end_error":
					voiceController.stopWave(mySFV);
					mySFV.setVisibility(View.GONE);
					ima_voice_b.clearAnimation();
					ima_voice_s.clearAnimation();
					imgAsk.setVisibility(View.VISIBLE);
					fl_voice.setVisibility(View.GONE);

					ll_quan.setVisibility(View.GONE);
					ll_hot.setVisibility(View.GONE);
					ll_nonet.setVisibility(View.GONE);
					mScrollView.setVisibility(View.VISIBLE);
					bottombaseHeight = mBottom
							.getMeasuredHeight();
					mScrollView.addErrorView(context,
							getResources().getString(R.string.lixian_text),
							screenheight, bottombaseHeight);
					break;
				// Fixed-end results go through the same parser and the same UI reset as partial
				// results.
				case "broadcast_fixed_end":
					handleRecognizeResult(bundle);
					ima_voice_b.clearAnimation();
					ima_voice_s.clearAnimation();
					imgAsk.setVisibility(View.VISIBLE);
					fl_voice.setVisibility(View.GONE);
					break;
				case "broadcast_record_done":
					recording = false;
					break;
				case "broadcast_record_start":
					recording = true;
					break;
				case "broadcast_init_done":
					break;
				case "android.net.conn.CONNECTIVITY_CHANGE":
					if (AppUtils.isNetworkConnected(context)) {
						ll_hot.setVisibility(View.VISIBLE);
						ll_nonet.setVisibility(View.GONE);
					} else { // 改变热点页面为语录
						ll_hot.setVisibility(View.GONE);
						ll_nonet.setVisibility(View.VISIBLE);
					}
					break;
			}
		}
	};

	@Override
	public void onClick(View v) {
		Intent intent = new Intent();
		switch (v.getId()) {
			case R.id.text_remind1: // 点击搜索
				openWebPage(searchUrl + mRemindText1.getText());
				break;
			case R.id.text_remind2: // 点击搜索
				openWebPage(searchUrl + mRemindText2.getText());
				break;
			case R.id.text_remind3: // 点击搜索
				openWebPage(searchUrl + mRemindText3.getText());
				break;
			case R.id.text_remind4: // 点击搜索
				openWebPage(searchUrl + mRemindText4.getText());
				break;
			case R.id.text_remind5: // 点击搜索
				openWebPage(searchUrl + mRemindText5.getText());
				break;
			case R.id.ima_main_help: // 点击帮助
				hideRemindTexts();
				mScrollView.addHelpView(appContext, screenheight,
						bottombaseHeight, 0);
				ll_quan.setVisibility(View.GONE);
				mScrollView.setVisibility(View.VISIBLE);
				break;
			case R.id.ima_main_voice: // 点击输入
				// Recorded so that the wave view's click case can ignore taps that land within 700
				// ms of this one.
				lastVoiceClickTime = System.currentTimeMillis();
				hideRemindTexts();
				soundPool.play(startSoundId, 1, 1, 0, 0, 1);
				// Cuts off any answer still being spoken when a new question starts; the start
				// sound has just been queued on the sound pool.
				stopTts();
				Intent startRecord = new Intent();
				startRecord.setClass(MainActivity.this,
						USCUnderstanderService.class);
				startRecord
						.setAction("action_record_start");
				startService(startRecord);
				imgAsk.setVisibility(View.GONE);
				mySFV.setVisibility(View.VISIBLE);
				voiceController.startWave(mySFV);
				break;
			case R.id.ima_main_set:
				intent.setClass(appContext, SetActivity.class);
				startActivity(intent);
				overridePendingTransition(R.anim.right_in, R.anim.zoomout);
				break;
			case R.id.mySFV:
				// Taps during the first 700 ms after the start click are ignored. For example, a
				// tap 500 ms later keeps recording, while one at 800 ms sends action_record_stop
				// and hides the wave.
				if ((System.currentTimeMillis() - lastVoiceClickTime) > 700) {
					stopRecording();
					voiceController.stopWave(mySFV);
					mySFV.setVisibility(View.GONE);
				}
				break;
		}

	}

	/**
	 * Setting hintPaused ends the refresh loop, and the five hint views lose their running fade
	 * animations before being hidden.
	 */
	private void hideRemindTexts() {
		hintPaused = true;
		mRemindText1.clearAnimation();
		mRemindText2.clearAnimation();
		mRemindText3.clearAnimation();
		mRemindText4.clearAnimation();
		mRemindText5.clearAnimation();
		mRemindText1.setVisibility(View.GONE);
		mRemindText2.setVisibility(View.GONE);
		mRemindText3.setVisibility(View.GONE);
		mRemindText4.setVisibility(View.GONE);
		mRemindText5.setVisibility(View.GONE);
	}

	/**
	 * All in-app pages open in WebActivity through the url extra, with the same slide-in
	 * transition.
	 */
	private void openWebPage(String url) {
		Intent intent = new Intent(this, WebActivity.class);
		intent.putExtra("url", url);
		startActivity(intent);
		overridePendingTransition(R.anim.right_in, R.anim.zoomout);
	}

	/**
	 * Routes one USCResponseData by its service string. Web-result services show returned HTML,
	 * and direct-answer services speak the general text. The others build call, SMS, map, app,
	 * hotline, website, reminder, local search, setting or help views. Nothing happens when the
	 * bundle, the parcelable or its text is empty, and most branches both add an answer bubble and
	 * speak it through playTts.
	 */
	public void handleRecognizeResult(Bundle bundle) { // 语义包内容解析函数
		String otherAnwser = getResources().getString(
				R.string.other_anwser_text);
		if (bundle != null) {
			USCResponseData showdata = bundle
					.getParcelable("extra_recognize_partical");
			if (showdata != null) {
				String questiontext = showdata.getText();
				if (!TextUtils.isEmpty(questiontext)) {

					// When offline, the question bubble is added here from the result's own text.
					if (!AppUtils.isNetworkConnected(appContext)) {
						ll_quan.setVisibility(View.GONE);
						mScrollView.setVisibility(View.VISIBLE);
						bottombaseHeight = mBottom
								.getMeasuredHeight();

						mScrollView.addQuestionView(appContext,
								questiontext, screenheight,
								bottombaseHeight);
					}
					USCGeneral generalText = showdata.getGeneral();
					USCSemantic semantic = showdata.getSemantic();
					String answer = "";
					String service = showdata.getService();
					switch (service) {
						case "cn.gardario.flight":
						case "cn.gardario.movie":
						case "cn.gardario.music":
						case "cn.gardario.novel":
						case "cn.gardario.train":
						case "cn.gardario.video":
						case "cn.gardario.cookbook":
						case "cn.gardario.traffic.violation":
						case "cn.gardario.websearch":
						case "cn.gardario.weather":
						case "cn.gardario.traffic.control":
						case "cn.gardario.news":
							// 以网页形式展示结果
							String html = null;
							// These services return their answer as HTML in data.result; when it
							// is missing or empty, the generic fallback answer is used instead.
							if (showdata.getData() != null
									&& showdata.getData().getResult() != null) {
								html = showdata.getData().getResult()
										.getHtml();
							}
							if (!TextUtils.isEmpty(html)) {
								answer = getResources().getString(
										R.string.search_result);
								mScrollView.addAnswerView(appContext,
										answer);
								mScrollView.addWebAnswerView(appContext,
										html);
								playTts(answer);
							} else {
								answer = otherAnwser;
								mScrollView.addAnswerView(appContext,
										answer);
								playTts(answer);
							}
							break;
						case "cn.gardario.calculator":
						case "cn.gardario.translation":
						case "cn.gardario.calendar":
						// For these services the general text is the whole answer; an empty text
						// adds nothing to the chat.
						case "cn.gardario.chat":
							// 直接播报通用回答
							if (generalText != null) {
								answer = generalText.getText();
								if (!TextUtils.isEmpty(answer)) {
									mScrollView.addAnswerView(appContext,
											answer);
									playTts(answer);
								}
							}
							break;
						case "cn.gardario.map":
							USCIntent intentSearch = null;
							if (semantic != null) {
								intentSearch = semantic.getIntent();
							}
							String fromPOI = null;
							String toPOI = null;
							String fromCityM = null;
							String toCityM = null;
							// Only toPOI is required; fromPOI and the two city fields may stay
							// null and are passed to openMap as they are.
							if (intentSearch  != null) {
								fromPOI = intentSearch.getFromPOI();
								toPOI = intentSearch.getToPOI();
								fromCityM = intentSearch.getFromCity();
								toCityM = intentSearch.getToCity();
							}
							if (!TextUtils.isEmpty(toPOI)) {// 地图搜索
								openMap(fromPOI, toPOI, fromCityM, toCityM);
							} else {
								answer = "没有目的地我也不知道怎么走啊";
								mScrollView.addAnswerView(appContext, answer);
								playTts(answer);
							}
							break;
						case "cn.gardario.call":
							// 打电话
							List<PhoneNumberInfo> numList = new ArrayList<PhoneNumberInfo>();
							USCIntent intentCall  = null;
							if (semantic != null) {
								intentCall = semantic.getIntent();
							}
							String callName;
							String callNum;
							if (intentCall != null) {
								callName = intentCall.getName();
								callNum = intentCall.getNumber();
							} else {
								callName = null;
								callNum = null;
							}
							// A contact lookup happens only when a name was recognised; otherwise
							// numList stays empty and the spoken number is used.
							if (!TextUtils.isEmpty(callName)) {// 名字不为空
								numList = ContactQuery
										.queryPhoneNumbersByName(appContext,
												callName);
							}
							// No matches fall back to the number from the intent, or to the
							// idontkonwnum answer. One match calls that contact's number, and
							// several matches show a chooser listing all of them.
							if (numList.size() == 0) {// 通讯录无姓名但有电话
								if (!TextUtils.isEmpty(callNum)) {
									answer = getResources().getString(
											R.string.now_call) + callNum;
									mScrollView.addAnswerView(appContext,
											answer);
									mScrollView.addCallView(appContext, "",
											callNum);
									playTts(answer);
								} else {
									answer = getResources().getString(
											R.string.idontkonwnum);
									mScrollView.addAnswerView(appContext,
											answer);
									playTts(answer);
								}
							} else if (numList.size() == 1) {
								answer = getResources().getString(
										R.string.now_call)
										+ callName;
								mScrollView.addAnswerView(appContext, answer);
								mScrollView.addCallView(appContext, callName,
										numList.get(0).getNumber());
								playTts(answer);
							} else if (numList.size() > 1) {
								answer = "您要拨打" + callName + "哪个号码？";
								mScrollView.addAnswerView(appContext, answer);
								mScrollView.addCallMoreView(appContext,
										callName, numList);
								playTts(answer);
							} else {
								answer = otherAnwser;
								mScrollView.addAnswerView(appContext, answer);
								playTts(answer);
							}
							break;
						case "cn.gardario.sms":
							// 短信
							List<PhoneNumberInfo> numsmList = new ArrayList<PhoneNumberInfo>();
							String nameSms ;
							String numSms ;
							String contentSms ;
							if (semantic != null && semantic.getIntent() != null) {
								nameSms = semantic.getIntent().getName();
								numSms = semantic.getIntent().getNumber();
								contentSms = semantic.getIntent().getContent();
							} else {
								nameSms = null;
								numSms = null;
								contentSms = null;
							}
							// With a name, the trimmed name is looked up and all matches go to the
							// SMS view. Without one, a spoken number becomes a one-entry list and
							// also serves as the display name.
							if (!TextUtils.isEmpty(nameSms)) { // 姓名存在
								numsmList = ContactQuery
										.queryPhoneNumbersByName(appContext,
												nameSms.trim());
								if (numsmList.size() != 0) {
									mScrollView.addSmsView(appContext, nameSms,
											numsmList, contentSms);
								} else {
									answer = getResources().getString(
											R.string.idontkonwnum);
									mScrollView.addAnswerView(appContext,
											answer);
									playTts(answer);
								}
							} else {
								if (!TextUtils.isEmpty(numSms)) { // 电话存在
									PhoneNumberInfo phoneNum = new PhoneNumberInfo();
									phoneNum.setNumber(numSms);
									numsmList.add(phoneNum);
									mScrollView.addSmsView(appContext, numSms,
											numsmList, contentSms);
								} else {
									answer = otherAnwser;
									mScrollView.addAnswerView(appContext,
											answer);
									playTts(answer);
								}
							}
							break;
						case "cn.gardario.appmgr":
							// 应用管理

							String code = showdata.getCode();
							// APP_DOWNLOAD shows the returned question and HTML. Other codes try
							// DeviceController.launchOrUninstallApp and explain only when that
							// returns false.
							if (!TextUtils.isEmpty(code)
									&& code.equals("APP_DOWNLOAD")) {
								if (showdata.getData()!= null &&showdata.getData().getResult() != null) {
									String question = showdata.getData()
											.getResult().getQ();
									String htmlStr = showdata.getData()
											.getResult().getHtml();
									if (!TextUtils.isEmpty(question)
											&& !TextUtils.isEmpty(htmlStr)) {
										mScrollView.addAnswerView(appContext,
												question);
										mScrollView.addWebAnswerView(appContext,
												htmlStr);
										playTts(question);
									}
								}
							} else {
								String appName;
								String appUrl = null;
								if (semantic != null && semantic.getIntent() != null) {
									appName = semantic.getIntent().getName();
									appUrl = semantic.getIntent().getUrl();
								} else {
									appName = null;
								}
								// Asking for this app by its own name gets the imhere reply
								// instead of a launch attempt.
								if (getResources().getString(
										R.string.app_name).equals(appName)) {
									answer = getResources().getString(
											R.string.imhere);
									mScrollView.addAnswerView(appContext,
											answer);
									playTts(answer);
								} else {
									if (!DeviceController
											.launchOrUninstallApp(appContext,
													appName, code)) {
										// For install or launch, the reply offers the returned
										// download link when there is one; for uninstall it says
										// the app is not installed.
										switch (code) {
											case "APP_INSTALL":
											case "APP_LAUNCH":
												if (!TextUtils
														.isEmpty(appUrl)) {
													answer = appName
															+ "下载地址";
													mScrollView
															.addAnswerView(
																	appContext,
																	answer);
													mScrollView.addWebSiteView(
															appContext,
															appUrl);
													playTts(answer);
												} else {
													answer = "找不到该应用相关信息";
													mScrollView
															.addAnswerView(
																	appContext,
																	answer);
													playTts(answer);
												}
												break;
											case "APP_UNINSTALL":
												answer = "您还没有安装该应用";
												mScrollView.addAnswerView(
														appContext, answer);
												playTts(answer);
												break;
											default:
												answer = otherAnwser;
												mScrollView.addAnswerView(
														appContext, answer);
												playTts(answer);
												break;
										}

									}
								}
							}

							break;
						case "cn.gardario.hotline":
							String hotlineName = null;
							String hotlineNum = null;
							String[] numbers = null;
							// Only the first contact entry is read; its numbers field may hold
							// several numbers joined by a full-width comma.
							if (semantic != null && semantic.getIntent() != null) {
								if (semantic.getIntent().getContacts() != null
										&& !semantic.getIntent().getContacts().isEmpty()) {
									if (semantic.getIntent().getContacts()
											.get(0) != null) {
										hotlineName = semantic.getIntent()
												.getContacts().get(0).getName();
										hotlineNum = semantic.getIntent()
												.getContacts().get(0)
												.getNumbers();
									}
								}
							}
							if (!TextUtils.isEmpty(hotlineNum)) {
								// For example, A，B splits into two numbers and leads to the
								// chooser, while a single number is dialed directly with the whole
								// string.
								numbers = hotlineNum.split("，");
							}
							// YP_CALL dials a number; any other code only reads out the name and
							// numbers.
							if ("YP_CALL".equals(showdata.getCode())) {
								if (numbers != null) {
									if (numbers.length == 1) {
										answer = getResources().getString(
												R.string.now_call) + hotlineName;
										mScrollView.addAnswerView(appContext,
												answer);
										mScrollView.addCallView(appContext,
												hotlineName, hotlineNum);
										playTts(answer);
									} else {
										List<PhoneNumberInfo> numberList = new ArrayList<PhoneNumberInfo>();
										for (int i = 0; i < numbers.length; i++) {
											PhoneNumberInfo phoneNumberInfo = new PhoneNumberInfo();
											phoneNumberInfo.setNumber(numbers[i]);
											numberList.add(phoneNumberInfo);
										}
										answer = "您要拨打" + hotlineName
												+ "哪个号码？";
										mScrollView.addAnswerView(appContext,
												answer);
										mScrollView.addCallMoreView(appContext,
												hotlineName, numberList);
										playTts(answer);
									}
								} else {
									answer = getResources().getString(
											R.string.idontkonwnum);
									mScrollView.addAnswerView(appContext,
											answer);
									playTts(answer);
								}
							} else {
								if (!TextUtils.isEmpty(hotlineName)
										&& !TextUtils.isEmpty(hotlineNum)) {
									answer = hotlineName + "的电话:" + hotlineNum;
									mScrollView.addAnswerView(appContext,
											answer);
									playTts(answer);
								} else {
									answer = otherAnwser;
									mScrollView.addAnswerView(appContext,
											answer);
									playTts(answer);
								}
							}

							break;
						case "cn.gardario.website":
							// 打开网站
							String websiteUrl = null;
							String websiteName = null;
							if (semantic != null && semantic.getIntent() != null) {
								websiteUrl = semantic.getIntent().getUrl();
								websiteName = semantic.getIntent().getName();
							}
							// The site opens only for WEBSITE_OPEN when both the url and the name
							// are present; everything else gets the fallback answer.
							if ("WEBSITE_OPEN".equals(showdata.getCode())
									&& !TextUtils.isEmpty(websiteUrl)
									&& !TextUtils.isEmpty(websiteName)) {
								Intent webIntent = new Intent();
								webIntent.putExtra("url", websiteUrl);
								webIntent.setClass(appContext, WebActivity.class);
								startActivity(webIntent);
								overridePendingTransition(R.anim.right_in,
										R.anim.zoomout);
							} else {
								answer = otherAnwser;
								mScrollView.addAnswerView(appContext, answer);
								playTts(answer);
							}
							break;
						case "cn.gardario.reminder":
							// The date-time is read only when the content is non-null. A value
							// containing both - and : is treated as yyyy-MM-dd HH:mm:ss, and
							// characters 10 to 15 give a leading space plus HH:mm; for example, a
							// time part of 08:30:00 yields " 08:30".
							if ("REMINDER_SET".equals(showdata.getCode())) {//从code里面取值
								String semanticsTime = "";
								String semanticsContent = "";
								if (semantic != null && semantic.getIntent()!= null && semantic.getIntent().getContent() != null) {
										semanticsTime = semantic.getIntent()
												.getDateTime();
										semanticsContent = semantic.getIntent().getContent();
								}
								if (!TextUtils.isEmpty(semanticsTime)) {
									if (semanticsTime.contains("-")
											&& semanticsTime.contains(":")) {
										mScrollView
												.addAnswerView(
														appContext,
														semanticsTime.substring(
																10, 16)
																+ getResources()
																		.getString(
																				R.string._date));
										// saveAlarm runs inline while the arguments are built, so
										// the row is stored and any future alarm is scheduled
										// before the alarm card is added.
										mScrollView
												.addAlarm(
														appContext,
														semanticsTime
																.substring(10,
																		16),
														semanticsContent,
														saveAlarm(
																alarmDbHelper
																		.getReadableDatabase(),
																semanticsTime,
																semanticsContent));
										// Dropping the last three characters removes the :ss
										// seconds, so the spoken time ends at the minutes.
										playTts(semanticsTime.trim().substring(
												0,
												semanticsTime.length() - 3)
												+ getResources().getString(
														R.string._date));
									} else {
										mScrollView
												.addAnswerView(
														appContext,
														getResources()
																.getString(
																		R.string.remind_tip));
										playTts(getResources().getString(
												R.string.remind_tip));
									}
								} else {
									mScrollView
											.addAnswerView(
													appContext,
													getResources().getString(
															R.string.remind_tip));
									playTts(getResources().getString(
											R.string.remind_tip));
								}
							} else {
								mScrollView.addAnswerView(appContext,
										otherAnwser);
								playTts(otherAnwser);
							}
							break;
						case "cn.gardario.localsearch":
							// The intent category overrides the keyword, and a DEAL_SEARCH code
							// overrides both with the group buying label; the result becomes
							// PoiAdapter's heading. When the data is null, nothing is added.
							USCData meituanData = showdata.getData();
							USCIntent meituanSearch = semantic != null ? semantic
									.getIntent() : null;
							String category = meituanSearch != null ? meituanSearch.getCategory() : null;
							String what = meituanSearch != null ? meituanSearch.getKeyword() : null;
							if (!TextUtils.isEmpty(category)) {
								what = category;
							}
							if ("DEAL_SEARCH".equals(showdata.getCode())) {
								what = getString(R.string.group_buying);
							}
							DaemonLog.logVerbose("DaemonMain", "category-->"
									+ category + "keyword-->" + what);
							if (meituanData != null) {
								USCResult resultPOI = meituanData.getResult();
								if (resultPOI != null) {
									List<PoiObject> businessesListPOI = resultPOI
											.getBusinesses();
									DaemonLog.logVerbose("DaemonMain", "result-->");
									if (businessesListPOI != null
											&& businessesListPOI.size() != 0) {
										PoiAdapter poiAdapter = new PoiAdapter(
												businessesListPOI,
												MainActivity.this, what);
										mScrollView.addPoiView(appContext,
												poiAdapter);
									} else {
										answer = otherAnwser;
										mScrollView.addAnswerView(appContext,
												answer);
										playTts(answer);
									}
								} else {
									answer = otherAnwser;
									mScrollView.addAnswerView(appContext,
											answer);
									playTts(answer);
								}
							}
							break;
						case "cn.gardario.setting":
							// 设置
							String operator = null;
							String object = null;
							// Operator and operand strings are kept as received. GPS, Wi-Fi and
							// Bluetooth operands also add a matching toggle view, and the
							// operating reply is shown whenever operands exist, before the action
							// runs.
							if (semantic != null) {
								if (semantic.getIntent() != null) {
									if (semantic.getIntent().getOperator() != null) {
										switch (semantic.getIntent().getOperator()) {
											case "ACT_OPEN":
												operator = "ACT_OPEN";
												break;
											case "ACT_CLOSE":
												operator = "ACT_CLOSE";
												break;
											default:
												operator = semantic.getIntent().getOperator();
										}
									}
									if (semantic.getIntent().getOperands() != null) {
										mScrollView.addAnswerView(appContext,
												getResources().getString(R.string.operateing));
										playTts(getResources().getString(
												R.string.operateing));
										switch (semantic.getIntent().getOperands()) {
											case "OBJ_GPS":
												object = "OBJ_GPS";
												mScrollView.addGpsView(appContext,
														object);
												break;
											case "OBJ_WIFI":
												object = "OBJ_WIFI";
												mScrollView.addWifiView(appContext,
														object);
												break;
											case "OBJ_BLUETOOTH":
												object = "OBJ_BLUETOOTH";
												mScrollView.addBluetoothView(
														appContext, object);
												break;
											default:
												object = semantic.getIntent().getOperands();
										}
									}

								}
							}

							// Called even if operator or object is still null; a false return adds
							// and speaks the failure answer.
							if (!DeviceController.executeObjectAction(
									appContext, object, operator)) {
								mScrollView.addAnswerView(
										appContext,
										getResources().getString(
												R.string.deal_fault_text));
								playTts(getResources().getString(
										R.string.deal_fault_text));
							}

							break;
						case "cn.gardario.help":
							// Mode 1, as opposed to the mode 0 used by the help button.
							mScrollView.addHelpView(appContext, screenheight,
									bottombaseHeight, 1);
							break;
						default:
							// 未支持的服务
							answer = otherAnwser;
							mScrollView.addAnswerView(appContext, answer);
							playTts(answer);
							break;
					}
				}
			}
		}
	}

	/**
	 * Only asks the service to stop; the spinner appears later, when the record_stop broadcast is
	 * received.
	 */
	private void stopRecording() {
		Intent stop = new Intent(this, USCUnderstanderService.class);
		stop.setAction("action_record_stop");
		startService(stop);
	}

	/**
	 * Plays the stop sound and spins both rings at constant speed through linear interpolators,
	 * until a result or error path clears the animations.
	 */
	private void startVoiceAnimation() {
		soundPool.play(stopSoundId, 1, 1, 0, 0, 1);
		fl_voice.setVisibility(View.VISIBLE);
		Animation bigRotateAnim = AnimationUtils.loadAnimation(this,
				R.anim.my_rotate);
		LinearInterpolator lin_big = new LinearInterpolator();
		bigRotateAnim.setInterpolator(lin_big);
		ima_voice_b.startAnimation(bigRotateAnim);

		Animation smallRotateAnim = AnimationUtils.loadAnimation(this,
				R.anim.my_rotate1);
		LinearInterpolator lin = new LinearInterpolator();
		smallRotateAnim.setInterpolator(lin);
		ima_voice_s.startAnimation(smallRotateAnim);
	}

	/**
	 * Called on every refresh. Views become visible again only while hints are not paused, and
	 * each of the five views gets its own fade animation resource.
	 */
	private void startTextAnimations() {
		if(!hintPaused){
			mRemindText1.setVisibility(View.VISIBLE);
			mRemindText2.setVisibility(View.VISIBLE);
			mRemindText3.setVisibility(View.VISIBLE);
			mRemindText4.setVisibility(View.VISIBLE);
			mRemindText5.setVisibility(View.VISIBLE);
		}
		Animation animationA = AnimationUtils.loadAnimation(this,
				R.anim.text_alpha_in_out);
		Animation animationB = AnimationUtils.loadAnimation(this,
				R.anim.text_alpha_in_out_second);
		Animation animationC = AnimationUtils.loadAnimation(this,
				R.anim.text_alpha_in_out_three);
		Animation animationD = AnimationUtils.loadAnimation(this,
				R.anim.text_alpha_in_out_four);
		Animation animationE = AnimationUtils.loadAnimation(this,
				R.anim.text_alpha_in_out_five);
		mRemindText1.startAnimation(animationA);
		mRemindText2.startAnimation(animationB);
		mRemindText3.startAnimation(animationC);
		mRemindText4.startAnimation(animationD);
		mRemindText5.startAnimation(animationE);

	}

	/**
	 * Speech goes to USCUnderstanderService as action_play_tts. shared_tts_switch defaults to on,
	 * and when it is off nothing is sent.
	 */
	public void playTts(String text) { // 播放TTS语音
		boolean isTtsOpen = ttsSwitchPreferences.getBoolean(
				"shared_tts_switch", true);
		if (isTtsOpen) {
			Intent startPlay = new Intent();
			startPlay.putExtra("extra_tts_text", text);
			startPlay.setClass(this, USCUnderstanderService.class);
			startPlay.setAction("action_play_tts");
			startService(startPlay);
		}
	}

	/**
	 * Checks the same switch, so with speech turned off no stop intent is sent either.
	 */
	public void stopTts() {
		boolean isTtsOpen = ttsSwitchPreferences.getBoolean(
				"shared_tts_switch", true);
		if (isTtsOpen) {
			Intent stopPlay = new Intent();
			stopPlay.setClass(this, USCUnderstanderService.class);
			stopPlay.setAction("action_stop_tts");
			startService(stopPlay);
		}
	}

	/**
	 * Relies on fixed positions in yyyy-MM-dd HH:mm:ss: year 0-3, month 5-6, day 8-9, hour 11-12,
	 * minute 14-15, second 17-18; separators are never checked. Subtracting 1 from the month
	 * matches Calendar's zero-based months. A short string throws StringIndexOutOfBoundsException
	 * and non-digits throw NumberFormatException.
	 */
	public long parseTimeMillis(String times) {
		int year = Integer.parseInt(times.substring(0, 4));
		int month = Integer.parseInt(times.substring(5, 7));
		int day = Integer.parseInt(times.substring(8, 10));
		int hour = Integer.parseInt(times.substring(11, 13));
		int minute = Integer.parseInt(times.substring(14, 16));
		int second = Integer.parseInt(times.substring(17, 19));
		cal.set(year, month - 1, day, hour, minute, second);
		return cal.getTimeInMillis();
	}

	/**
	 * Stores a one-time alarm row and reads its id back. The alarm is scheduled only when its time
	 * is still ahead, and the returned Alarm describes the row for the chat card. The stored
	 * repeat text joins the month and day digits with their labels.
	 */
	public Alarm saveAlarm(SQLiteDatabase db, String time, String remind) {
		ContentValues cv = new ContentValues();
		cv.put(DaemonConstants.typeKey, 0);
		cv.put(DaemonConstants.repeatKey, time.substring(5, 7)
				+ getResources().getString(R.string.month)
				+ time.substring(8, 10)
				+ getResources().getString(R.string.day));
		cv.put(DaemonConstants.repeatStringKey, "");
		cv.put(DaemonConstants.timeKey, time.substring(10, 16));
		cv.put(DaemonConstants.setTimeKey,
				parseTimeMillis(time.substring(0, 19).trim()) + "");
		cv.put(DaemonConstants.ringPositionKey, 0);
		cv.put(DaemonConstants.openKey, 1);
		cv.put(DaemonConstants.openTipKey, 1);
		cv.put(DaemonConstants.tipKey, remind);
		// The table name is DaemonConstants.databaseName, and alarmIdKey is passed as the
		// null-column hack for the insert.
		db.insert(DaemonConstants.databaseName, DaemonConstants.alarmIdKey, cv);
		// last_insert_rowid is scoped to a connection; the helper returns its cached database
		// here, the same one db came from in the reminder path. With no row the id stays -1.
		Cursor cursor = alarmDbHelper.getReadableDatabase().rawQuery(
						"select last_insert_rowid() from "
								+ DaemonConstants.databaseName, null);
		int alarmID = -1;
		if (cursor.moveToFirst()) {
			alarmID = cursor.getInt(0);
		}
		cursor.close();
		// Past times are stored in the table but never handed to AlarmScheduler.
		if (System.currentTimeMillis() < parseTimeMillis(time.substring(0, 19)
				.trim())) {
			alarmScheduler.scheduleAlarm(
					parseTimeMillis(time.substring(0, 19).trim()), alarmID, 0,
					"");
		}
		Alarm alarm = new Alarm();
		alarm.setAlarm_id(alarmID);
		alarm.setType(0);
		alarm.setRepeat(getResources().getString(R.string.only_one));
		alarm.setRepeatString("");
		alarm.setTime(time.substring(10, 16));
		alarm.setTip(remind);
		alarm.setOpen(1);
		alarm.setRingPosition(0);
		// cal still holds the time from the last parse, so this matches the stored set time.
		alarm.setSetTime(cal.getTimeInMillis() + "");
		return alarm;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean handled = false;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			long cur = System.currentTimeMillis();
			if ((cur - exitTime) > 2000) {
				Toast.makeText(
						this,
						getResources().getString(R.string.back_finish),
						Toast.LENGTH_SHORT).show();
				exitTime = cur;
				handled = true;
			} else {
				finish();
			}
		}
		return handled;
	}



	@Override
	protected void onPause() {
		super.onPause();
		Intent stopLocationIntent = new Intent();
		stopLocationIntent
				.setAction("broadcast_stop_media");
		sendBroadcast(stopLocationIntent);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		stopTts();
		Intent stopLocationIntent = new Intent();
		stopLocationIntent
				.setAction("broadcast_destory_media");
		sendBroadcast(stopLocationIntent);
		unregisterReceiver(statusReceiver);
		hintPaused = true;
		soundPool.release();
	}

	/**
	 * Builds a driving-route query. CURRENT_CITY in either city becomes the stored
	 * shared_current_city, and when both are current a single region is used. CURRENT_LOC as the
	 * origin uses the stored latitude and longitude; otherwise fromPOI names the origin with empty
	 * coordinates. The query goes to the map app through an intent URI when its package is found,
	 * and otherwise to the web direction page.
	 */
	private void openMap(String fromPOI, String toPOI, String fromCity,
						 String toCity) {
		SharedPreferences phonePreferences = this.getSharedPreferences(
				"shared_daemon", Context.MODE_PRIVATE);
		String currentLat = phonePreferences.getString(
				"shared_current_lat", "");
		String currentLon = phonePreferences.getString(
				"shared_current_lon", "");
		String mBdCity = phonePreferences.getString(
				"shared_current_city", "");
		String BD_URL;
		String BD_COMM_URL = "";
		// For example, going from CURRENT_CITY to a named city X gives
		// &mode=driving&origin_region=<stored city>&destination_region=X.
		if ("CURRENT_CITY".equals(fromCity) && "CURRENT_CITY".equals(toCity)) {
			BD_COMM_URL = "&mode=driving&region=" + mBdCity;
		} else if ("CURRENT_CITY".equals(fromCity)
				&& !"CURRENT_CITY".equals(toCity)) {
			BD_COMM_URL = "&mode=driving&origin_region=" + mBdCity
					+ "&destination_region=" + toCity;
		} else if (!"CURRENT_CITY".equals(fromCity)
				&& "CURRENT_CITY".equals(toCity)) {
			BD_COMM_URL = "&mode=driving&origin_region=" + fromCity
					+ "&destination_region=" + mBdCity;
		} else if (!"CURRENT_CITY".equals(fromCity)
				&& !"CURRENT_CITY".equals(toCity)) {
			BD_COMM_URL = "&mode=driving&origin_region=" + fromCity
					+ "&destination_region=" + toCity;
		}
		if ("CURRENT_LOC".equals(fromPOI)) {
			BD_URL = "origin=latlng:" + currentLat + "," + currentLon
					+ "|name:&destination=" + toPOI;
		} else {
			BD_URL = "origin=latlng:,|name:" + fromPOI + "&destination=" + toPOI;
		}
		if (isAppInstalled("com.baidu.BaiduMap")) {
			try {
				String baiduMap = "intent://map/direction?" + BD_URL + BD_COMM_URL
						+ "&src=ExampleVendor|ExampleApp" + "#Intent;scheme=bdapp;"
						+ "package=com.baidu.BaiduMap;end";
				// Intent.getIntent parses the intent: form; a malformed string is caught and only
				// logged, leaving the screen unchanged.
				Intent intent = Intent.getIntent(baiduMap);
				startActivity(intent);
				overridePendingTransition(R.anim.right_in,
						R.anim.zoomout);
			} catch (URISyntaxException e) {
				e.printStackTrace();
			}
		} else {
			String nonsupport_map_url = "http://api.map.baidu.com/direction?"
					+ BD_URL + BD_COMM_URL + "&output=html&src=ExampleVendor|ExampleApp";
			Intent intent = new Intent(this, WebActivity.class);
			intent.putExtra("url", nonsupport_map_url);
			startActivity(intent);
			overridePendingTransition(R.anim.right_in,
					R.anim.zoomout);

		}
	}

	/**
	 * Counts a package as installed when a directory with its name exists under /data/data.
	 */
	private boolean isAppInstalled(String uri) {
		File packageFile = new File("/data/data/" + uri);
		return packageFile.exists();
	}

	/**
	 * The hint word is appended directly to this prefix to form the search page address.
	 */
	private String searchUrl = "http://m.sm.cn/s?from=600000&q=";
	/**
	 * These pieces are concatenated by checkUpdate into the appKey, type, version and udid query
	 * parameters, joined by paramS.
	 */
	private String updateUrl = "http://update-server.example:8080/update/apk?";
	private String paramS = "&";
	private String appKeyS = "appKey=";
	private String appKey = "YOUR_APP_KEY";
	private String typeS = "type=";
	private String typeN = "2";
	private String versionS = "version=";
	/**
	 * versionN and udidN start empty and are filled by checkUpdate just before the URL is built.
	 */
	private String versionN = "";
	private String udidS = "udid=";
	private String udidN = "";
	private long lastVoiceClickTime;

	/**
	 * Skips the request when shares_up_time falls on the same day as now, according to
	 * AppUtils.isSameDay. Otherwise it sends a GET through Volley with the version name and
	 * installation id, and Volley delivers both listeners on the main thread.
	 */
	private void checkUpdate() {
		mQueue = Volley.newRequestQueue(getApplicationContext());
		if (!AppUtils.isSameDay(
				daemonPreferences.getLong("shares_up_time", 0),
				System.currentTimeMillis())) {
			versionN = AppUtils.getAppVersionName(getApplicationContext());
			udidN = AppUtils.getInstallationId(getApplicationContext());
			StringBuilder updateBuilder = new StringBuilder();
			updateBuilder.append(updateUrl).append(appKeyS).append(appKey)
					.append(paramS).append(typeS).append(typeN).append(paramS).append(versionS)
					.append(versionN).append(paramS).append(udidS).append(udidN);
			DaemonLog.logInfo("DaemonUpdate", "request_" + updateBuilder.toString());
			Response.Listener<JSONObject> listener = new Response.Listener<JSONObject>() {
				@Override
				public void onResponse(JSONObject response) {
					DaemonLog.logInfo("DaemonUpdate", "response__" + response.toString());
					USCUpdate uscUpdate = JsonParser.parseUpdate(response
							.toString());
					// Only state 1 counts as an available update; any other state, or a response
					// that fails to parse, is ignored after logging.
					if ((uscUpdate != null) && 1 == uscUpdate.getState()) { // 获取更新数据
						DaemonLog.logInfo("DaemonUpdate", "uscUpdate");
						UpdateDialog updateDialog = new UpdateDialog(
								MainActivity.this, uscUpdate.getDownUrl());
						updateDialog.show();
					}
				}
			};
			// volley报错响应
			Response.ErrorListener errorListener = new Response.ErrorListener() {
				@Override
				public void onErrorResponse(VolleyError error) {
					DaemonLog.logInfo("DaemonUpdate", "error__" + error.toString());
				}
			};

			try {
				JsonObjectRequest httpRequest = new JsonObjectRequest(
						Request.Method.GET, updateBuilder.toString(), null, listener,
						errorListener);
				mQueue.add(httpRequest);
				mQueue.start();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * setContentView is called after show(), once the dialog has installed its own content, so the
	 * custom layout replaces it. The know button only dismisses the dialog, as does a touch
	 * outside it.
	 */
	public void showAuthorityDialog() {
		final AlertDialog authorityDialog = new AlertDialog.Builder(
				MainActivity.this).create();
		authorityDialog.show();
		authorityDialog.setCanceledOnTouchOutside(true);
		Window window = authorityDialog.getWindow();
		window.setContentView(R.layout.activity_authority);
		Button knowButton = (Button) window
				.findViewById(R.id.button_know);
		knowButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				authorityDialog.dismiss();
			}
		});

	}
}
