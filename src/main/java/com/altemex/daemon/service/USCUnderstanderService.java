/*
 * A background Android service that runs keyword wake-up, recorded speech understanding, online
 * text-to-speech and one-shot location lookups. Commands arrive as intent actions in
 * onStartCommand, and results and state changes leave as package-scoped broadcasts built by
 * sendBroadcastMessage. Wake-up and recording are handed off through flags that only the
 * recognizer callbacks change: startRecord and startWakeUp each stop the other first, then resume
 * from the matching stop callback. Launcher app labels and contact names are compiled into a user
 * grammar file that is loaded into the understander and rebuilt when packages or contacts change.
 * A repeating alarm keeps a restart of the service scheduled.
 */
package com.altemex.daemon.service;

import android.app.AlarmManager;
import android.app.KeyguardManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.ContentObserver;
import android.location.Location;
import android.media.MediaPlayer;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.PowerManager;
import android.os.SystemClock;
import android.provider.ContactsContract;
import android.text.TextUtils;

import cn.gardario.asr.mix.pro.USCMixSpeechUnderstander;
import cn.gardario.asr.mix.pro.USCMixSpeechUnderstanderListener;
import cn.gardario.common.USCError;
import cn.gardario.tts.online.basic.OnlineTTS;
import cn.gardario.tts.online.basic.TTSPlayerListener;
import cn.gardario.understander.USCUnderstanderResult;
import cn.gardario.wakeup.pro.WakeUpRecognizer;
import cn.gardario.wakeup.pro.WakeUpRecognizerListener;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.location.LocationManagerProxy;
import com.altemex.daemon.R;
import com.altemex.daemon.activity.MainActivity;
import com.altemex.daemon.util.ContactQuery;
import com.altemex.daemon.util.JsonParser;
import com.altemex.daemon.util.DaemonLog;
import com.altemex.daemon.util.AppUtils;
import com.altemex.daemon.model.USCResponseData;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

/**
 * 语音理解后台服务。
 */
public class USCUnderstanderService extends Service implements AMapLocationListener{
	
	private static final int LOCATION_TIMEOUT_MS = 10 * 1000; 
	private static final int VAD_TIMEOUT_MS = 2 * 1000; 
	//接收识别结果的超时时间。
	public static final int NET_RESULT_TIMEOUT_MS = 10 * 1000; 
	//默认单次录音的VAD前后超时时间。
	public static final int VAD_DEFAULT_TIMEOUT_MS = 2 * 1000; 
	//短VAD后端超时
	public static final int VAD_SHORT_TIMEOUT_MS = 600; 
	//长VAD后端超时
	public static final int VAD_LONG_TIMEOUT_MS = 1000; 
	//一般要求唤醒分数大于阈值
	public static final float WAKEUP_MIN_SCORE = -2.5f;
	//开启录音的延时。
	public static final int RESTART_DELAY_MS = 100;
	
	/**
	 * Type codes passed to buildGrammarText to choose which tag pair wraps each name.
	 */
	public static final int APP_NAME_TYPE = 1;
	public static final int CONTACT_TYPE = 2;
	public static final int RECORD_ERROR_DELAY_MS = 1500; 
	/**
	 * These tags wrap the app and contact names that uploadUserData appends to the vocabulary
	 * text.
	 */
	public static final String APP_NAME_OPEN_TAG = "<appName>"; 
	public static final String APP_NAME_CLOSE_TAG = "</appName>";
	public static final String CONTACT_OPEN_TAG = "<Contact>"; 
	public static final String CONTACT_CLOSE_TAG = "</Contact>";
	public static final String LINE_SEPARATOR = "\n";
	
	/**
	 * Paths on external storage; setUserData writes the compiled grammar to userDataPath, and
	 * loadModel later reads that same path.
	 */
	String altemexDir = Environment.getExternalStorageDirectory().getPath()+"/altemex/";
	String nluSessionName = "main";
	String userDataPath = altemexDir + "usc.dat";
	private String nluConfPath = Environment.getExternalStorageDirectory() + "/altemex/nlu.conf";
	//语义录音状态，由回调改变。
	private boolean recording;
	//唤醒状态，唤醒的开启，停止由回调改变。
	private boolean wakeUpRunning;
	/**
	 * True from the moment startRecord asks wake-up to stop until the stop or error callback
	 * clears it, so a second startRecord in that window only sets recordAfterWakeUp.
	 */
	private boolean wakeUpSuspended;
	//是否在唤醒停止的回调中开启录音。
	private boolean recordAfterWakeUp;
	/**
	 * Set by onWakeUpInitDone; startWakeUp does not start wake-up until this is true.
	 */
	private boolean wakeUpReady;
	/**
	 * Cleared at recording start and stop; while true, startWakeUp only sets recordAfterWakeUp.
	 */
	private boolean speechInProgress;
	/**
	 * Cleared by startRecord and set by onUpdateVolume; the record watchdog reads it 1500 ms
	 * later.
	 */
	private boolean volumeReceived;
	/**
	 * True after setUserData returns 0; reloadUserDataModel uses it once and clears it.
	 */
	private boolean userDataLoaded;
	private boolean gpsRunning;
	//发短信模式，StartRecord之前设置。
	private boolean smsMode;
	
    //language model Interface
    private USCMixSpeechUnderstander understander;
    private WakeUpRecognizer wakeUpRecognizer;
    private OnlineTTS tts;
    private LocationManagerProxy locationManager;
    //录音结束后是否开启唤醒。
    private boolean wakeUpAfterRecord;
    private SharedPreferences preferences;
    /**
     * Replaced with a fresh builder at each onRecognizerStart; onNetResult appends every chunk of
     * the current session to it.
     */
    private StringBuilder recognizedText;
    /**
     * Created in startKeepAliveAlarm on the thread that runs onCreate, and reused by the
     * keep-alive runnable to repost itself.
     */
    private Handler handler;
    private ContactObserver contactObserver;
    /**
     * Last successful fix from onLocationChanged; gpsLocation joins the two as "lat,lon", e.g.
     * 31.2 and 121.5 give "31.2,121.5", and startRecord passes it and city to the understander.
     */
    private double latitude;
    private double longitude;
    private String city;
    private String gpsLocation;

    /**
     * Read by the keep-alive runnable before each reschedule; onDestroy clears it.
     */
    private boolean serviceRunning = false;

	@Override
	public IBinder onBind(Intent intent) {
		
		// Returning null means clients can start this service but not bind to it.
		return null;
	}
	
	@Override
	public void onCreate() {
		// The model loads inside these init methods run on new threads, so onCreate returns before
		// the models are ready.
		initUnderstander();
		initWakeUp();
		initTts();
		initLocation();
		//保活方式由主线程handler发出闹铃
		startKeepAliveAlarm();
		serviceRunning = true;
		// With a null handler, onChange is not posted to any looper; it runs on the thread that
		// delivers the notification. The observer is unregistered in onDestroy.
		contactObserver = new ContactObserver(null);
		getContentResolver().registerContentObserver(ContactsContract.Contacts.CONTENT_URI, true, contactObserver);
		super.onCreate();
	}
	
	private void initLocation() {
		locationManager = LocationManagerProxy.getInstance(this);
		// GPS is turned off on the proxy; fixes come only from the request made for
		// action_get_location.
		locationManager.setGpsEnable(false);
	}

	@Override
	public int onStartCommand(Intent intent, final int flags, int startId) {
		// A null intent, or one without an action, such as the keep-alive alarm's, is ignored
		// here, so only onCreate does work.
		String intentAction = null;
		if (intent != null) {
			intentAction = intent.getAction();
		}
		if(!TextUtils.isEmpty(intentAction)){
			switch ( intentAction ){
			case "action_record_start":
				smsMode = false;
				startRecord();
				break;
			case "action_record_sms":
				smsMode = true;
				startRecord();
				break;
			case "action_record_stop":
				stopRecord();
				break;
			case "action_record_cancel":
				// Cancel is sent first; if recording is still true when startWakeUp runs, it stops
				// the recording and defers wake-up to onRecordingStop.
				cancelRecord();
				startWakeUp();
				break;
			case "action_start_wakeup":
				startWakeUp();
				break;
			case "action_stop_wakeup":
				stopWakeUp();
				break;
			case "action_play_tts":
				playTts(intent.getStringExtra("extra_tts_text"));
				break;
			case "action_stop_tts":
				stopTts();
				break;

			// Both package events fall through to the same grammar rebuild, so adding or removing
			// an app updates the app names.
			case Intent.ACTION_PACKAGE_ADDED: 
				// 一个新应用包已经安装在设备上，数据包括包名（安装的application的程序包）
			case Intent.ACTION_PACKAGE_REMOVED:
				// 一个已存在的应用程序包已经从设备上移除，包括包名（卸载的application的程序包）
				uploadUserData();
				break;
			// Rereads the two wake-up words from preferences and reloads the wake-up model.
			case "action_set_commond":
				loadWakeUpCommands();
				break;
			case "action_get_location":
				if(locationManager!=null){
					//定位一次并回调
					locationManager.requestLocationData("lbs", -1, 15.0f, this);
				}
			}
		}
		return super.onStartCommand(intent, flags, startId);
	}
	
	/**
	 * While the service runs (serviceRunning, cleared at destroy), the runnable schedules a service
	 * restart 10 s later and repeats every 2 s, so the restart fires only once the service is gone.
	 */
	private void startKeepAliveAlarm() {
		 final Intent serviceIntent = new Intent(getApplicationContext(), USCUnderstanderService.class);
		final AlarmManager alarmManager = (AlarmManager) getSystemService(ALARM_SERVICE);
		if (handler==null) {
			handler = new Handler();
		}
		handler.post(new Runnable() {
			
			@Override
			public void run() {
				//service活着的时候不断推迟闹铃，service没了闹铃才响
				if (serviceRunning) {
					// The same request code and intent each time give a matching PendingIntent, so
					// AlarmManager.set replaces the earlier alarm instead of adding one: at 0 s
					// the alarm is due at 10 s, at 2 s it moves to 12 s, and so on.
					PendingIntent pendingIntent = PendingIntent.getService(getApplicationContext(), 0, serviceIntent, 0);
					// ELAPSED_REALTIME does not wake a sleeping device; the alarm fires at the
					// next wake after it is due.
					alarmManager.set(AlarmManager.ELAPSED_REALTIME, SystemClock.elapsedRealtime() + 1000 * 10, pendingIntent);
					handler.postDelayed(this, 1000 * 2);
				}
			}
		});
	}
	
	//初始化语音理解
	private void initUnderstander() {
		// An existing instance is reused, and all options and the listener are applied to it
		// again.
		if (understander == null) {
			understander = new USCMixSpeechUnderstander(getApplicationContext(), "YOUR_APP_KEY", "YOUR_APP_SECRET");
		}
		//识别控制
		understander.setOption(5, true);
		//设置NLU的配置文件位置
		understander.setOption(6, nluConfPath);
		understander.setOption(1, 0);
		understander.setOption(30, true);
		//setVadParam
		understander.setVADTimeout(VAD_DEFAULT_TIMEOUT_MS, VAD_SHORT_TIMEOUT_MS); 
		// 修改接受识别结果的超时时间
		understander.setNetGetResultTimeout(NET_RESULT_TIMEOUT_MS);
		understander.setUnderstanderListener(understanderListener);
		// Queries packages and contacts on the calling thread before the model-loading thread
		// starts.
		updateNetUserData();
		loadUnderstanderModel();
	}
	
	//初始化合成服务
	private void initTts() {
		if (tts == null) {
			tts = OnlineTTS.getInstance(getApplicationContext(), "YOUR_APP_KEY");
		}
		tts.setTTSListener(ttsListener);
	}
	
	//初始化唤醒服务
	private void initWakeUp() {
		if (wakeUpRecognizer == null) {
			wakeUpRecognizer = new WakeUpRecognizer(getApplicationContext(),
							  "YOUR_APP_KEY");
		}
		wakeUpRecognizer.setListener(wakeUpListener);
		loadWakeUpCommands();
	}
	
	private String formatNow(){
		// Minute-precision local time with a hyphen between hour and minute, passed to NLU as the
		// request time.
		return new SimpleDateFormat("yyyy-MM-dd HH-mm",Locale.getDefault()).format(new Date());
	}
	
	private void loadWakeUpCommands() {
		if (preferences == null) {
			preferences = getSharedPreferences("shared_daemon", Context.MODE_PRIVATE);
		}
		// Both words default to the app name string, so with nothing saved the command list holds
		// the same word twice.
		String deviceWakeUpCommand = preferences.getString("shared_wakeup_device_commond", getResources().getString(R.string.app_name));
		String appWakeUpCommand = preferences.getString("shared_wakeup_app_commond", getResources().getString(R.string.app_name));
		List<String> commands = new ArrayList<String>();
		commands.add(deviceWakeUpCommand);
		commands.add(appWakeUpCommand);
		// Commands are set before loadWakeUpModel starts its thread.
		wakeUpRecognizer.setCommandData(commands);
		loadWakeUpModel();
	}

	private void loadUnderstanderModel() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				// initModel runs off the main thread; only when it succeeds is the user grammar
				// built and loaded, after which reloadUserDataModel uses up the userDataLoaded
				// flag.
				if(understander.initModel()){
					uploadUserData();
					reloadUserDataModel();
				}
			}
		}).start();
	}
	
	private void loadWakeUpModel() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				// loadModel runs only after initModel succeeds; readiness is reported later
				// through onWakeUpInitDone.
				if (wakeUpRecognizer.initModel()) {
					wakeUpRecognizer.loadModel();
				}
			}
		}).start();
	}
	
	/**
	 * Position 0 plays the bundled sound. Position n plays the notification ringtone at row n - 1,
	 * as WakeRingActivity lists them after its default row.
	 */
	public void playWakeupSound(int position) {
		if(position == 0){
			MediaPlayer player = MediaPlayer.create(this,R.raw.wakeup_default);
			try {
				player.prepare();
			} catch (Exception e) {
				e.printStackTrace();
			}
			player.setVolume(10.0f, 10.0f);
			// Each call creates its own player, and this listener releases it when playback
			// completes.
			player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
				@Override
				public void onCompletion(MediaPlayer mp) {
					mp.release();
				}
			});
			player.start();
		}else{
			RingtoneManager rm = new RingtoneManager(getApplicationContext());
			rm.setType(RingtoneManager.TYPE_NOTIFICATION);
			// getCursor loads the notification list that getRingtone indexes by position; e.g.
			// position 3 plays row 2.
			rm.getCursor();
			Ringtone rt = rm.getRingtone(position - 1);
			rt.play();
		}
	}
	
	//设备唤醒或应用唤醒任一开关打开时返回true
	private boolean isWakeUpEnabled() {
		// Preferences are opened lazily and shared by every method that reads them.
		if (preferences == null) {
			preferences = getSharedPreferences("shared_daemon", Context.MODE_PRIVATE);
		}
		boolean deviceSwitch = preferences.getBoolean("shared_wakeup_device_switch", false);
		boolean appSwitch = preferences.getBoolean("shared_wakeupA_app_switch", false);
		return deviceSwitch || appSwitch;
	}
	
	private WakeUpRecognizerListener wakeUpListener = new WakeUpRecognizerListener() {
		@Override
		public void onWakeUpResult(boolean isLast, String word, float score) {
			DaemonLog.logVerbose("fanxin", "唤醒分数-->"+score+"---唤醒词-->"+word);
			// Results below the threshold are ignored: a score of -1.8 passes, -3.0 does not.
			if (score >= WAKEUP_MIN_SCORE) {
				if (preferences == null) {
					preferences = getSharedPreferences("shared_daemon", Context.MODE_PRIVATE);
				}
				String deviceWakeUpCommand = preferences.getString(
						"shared_wakeup_device_commond",
						getResources().getString(R.string.app_name));
				String appWakeUpCommand = preferences.getString(
						"shared_wakeup_app_commond",
						getResources().getString(R.string.app_name));
				KeyguardManager keyguardManager = (KeyguardManager) getApplicationContext().getSystemService(Context.KEYGUARD_SERVICE);
				boolean locked = keyguardManager.inKeyguardRestrictedInputMode();
				PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);  
				// A wake lock is created for every accepted result but acquired only in the locked
				// or screen-off branch; acquire with a timeout releases it after 5000 ms.
				PowerManager.WakeLock wl = pm.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK
						|PowerManager.ACQUIRE_CAUSES_WAKEUP, "bright");
				boolean screenOn = pm.isScreenOn(); 
				
				// Unlocked with the screen on, only the app word opens MainActivity; locked or
				// screen off, only the device word plays the chosen sound and lights the screen.
				// If both words are equal, the screen state alone picks the branch.
				if (!locked && screenOn) {
					if (appWakeUpCommand.equals(word.trim())) {
						Intent i = new Intent(getApplicationContext(), MainActivity.class);
						// NEW_TASK is required to start an activity from a service context.
						i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						startActivity(i); 
					}
				} else {
					if (deviceWakeUpCommand.equals(word.trim())) {
						if (preferences == null) {
							preferences = getSharedPreferences("shared_daemon", Context.MODE_PRIVATE);
						}
						// The stored position uses the same numbering as playWakeupSound: 0 is the
						// bundled sound.
						int position = preferences.getInt("shared_music_position", 0);
						playWakeupSound(position);
						wl.acquire(5 * 1000);
					}
				}
			}
		}

		@Override
		public void onWakeUpRecognizerStop() {
			DaemonLog.logVerbose("fanxin", "停止唤醒");
			// This stop callback is where a deferred startRecord runs; both flags are cleared
			// first so startRecord reaches its recording branch.
			wakeUpRunning = false;
			wakeUpSuspended = false;
			if (recordAfterWakeUp) {
				recordAfterWakeUp = false;
				startRecord();
			}
		}
		
		@Override
		public void onWakeUpRecognizerStart() {
			DaemonLog.logVerbose("fanxin", "开始唤醒");
			// wakeUpRunning becomes true only here, so a startRecord before this callback records
			// without stopping wake-up.
			wakeUpRunning = true;
			wakeUpSuspended = false;
		}
		
		@Override
		public void onWakeUpError(USCError error) {
			DaemonLog.logVerbose("fanxin", "唤醒错误,错误码-->"+error.code+"错误信息-->"+error.msg);
			// An error clears both flags but leaves recordAfterWakeUp as it is, so no deferred
			// recording starts from this path.
			wakeUpRunning = false;
			wakeUpSuspended = false;
		}
		
		@Override
		public void onWakeUpInitDone() {
			DaemonLog.logVerbose("fanxin", "唤醒初始化完成");
			wakeUpReady = true;
		}
	};
	
	private TTSPlayerListener ttsListener = new TTSPlayerListener() {
			@Override
			public void onResumed() {
			}
			
			@Override
			public void onPlayEnd() {
				// A successful onEnd also sends broadcast_tts_end, so receivers can see it from
				// both callbacks.
				sendBroadcastMessage("broadcast_tts_end", null);
			}
			
			@Override
			public void onPlayBegin() {
				sendBroadcastMessage("broadcast_tts_begin", null);
			}
			
			@Override
			public void onPaused() {
			}

			@Override
			public void onEnd(USCError error) {
				if (null != error) {
					sendBroadcastMessage("broadcast_tts_error", null);
				} else {
					sendBroadcastMessage("broadcast_tts_end", null);
				}
			}
			
			
			@Override
			public void onBuffer() {
			}
		};
	
	private USCMixSpeechUnderstanderListener understanderListener =  new USCMixSpeechUnderstanderListener() {			
			@Override
			public void onNetEnd(USCError error) {
				// Every online session end reloads the user model if an upload is pending.
				reloadUserDataModel();
				// Online callbacks act only while a network is connected and the onFix callbacks
				// only while it is not, so connectivity at callback time decides which path
				// forwards results.
				if (AppUtils.isNetworkConnected(getApplicationContext())) {
					DaemonLog.logInfo("fanxin", "在线识别完成");
					if(error!=null){
						Bundle bundle = new Bundle();
						sendBroadcastMessage("broadcast_net_end_error", bundle);
						// An online error also cancels the recording after the empty error
						// broadcast.
						cancelRecord();
					}else{
						sendBroadcastMessage("broadcast_net_end", null);		
					}
				}
			}
			
			@Override
			public void onNetResult(String strResult, boolean isLast) {
				if (AppUtils.isNetworkConnected(getApplicationContext())) {
				// Each chunk is appended; only the last one triggers a broadcast of the whole
				// text.
				recognizedText.append(strResult);
					if (isLast) {
						// In SMS mode the raw text goes out as message content, and
						// onUnderstanderResult sends nothing.
						if(smsMode){
							Bundle bundle = new Bundle();
							bundle.putString("extra_recognize_text", recognizedText.toString());
							sendBroadcastMessage("broadcast_sms_content", bundle);
						}else{
							if(TextUtils.isEmpty(recognizedText.toString())){
								DaemonLog.logInfo("fanxin", "语音结果为空");
							}
							DaemonLog.logInfo("fanxin", "语音结果___"+recognizedText.toString());
							Bundle bundle = new Bundle();
							bundle.putString("extra_recognize_text", recognizedText.toString());
							sendBroadcastMessage("broadcast_recognize_text_result", bundle);		
						}
					} 
				}
			}

			@Override
			public void onUnderstanderResult(USCUnderstanderResult result) {
				if (result != null) {
					DaemonLog.logInfo("fanxin", "语义结果___"+result.getStringResult());
					if (!smsMode&&!TextUtils.isEmpty(result.getStringResult())) {
						// A parse that returns null is dropped without a broadcast.
						USCResponseData uscResponseData = JsonParser.parseResponseData(result.getStringResult());
						if (uscResponseData!=null) {
							Bundle bundle = new Bundle();
							bundle.putParcelable("extra_recognize_partical", uscResponseData);
							sendBroadcastMessage("broadcast_recognize_partical_result", bundle);		
						}
					}
				}
			}

			@Override
			public void onRecordingDataStart() {
			}

			@Override
			public void onRecordingStop() {
				DaemonLog.logInfo("fanxin", "录音完成");
				// Both flags are cleared before startWakeUp so it takes its start branch instead
				// of deferring again.
				recording = false;
				speechInProgress = false;
				// Wake-up resumes only when a wake-up switch is on and startWakeUp had asked for
				// it during this recording.
				if (isWakeUpEnabled() && wakeUpAfterRecord) {
					startWakeUp();
				}
				sendBroadcastMessage("broadcast_record_stop", null);
			}

			@Override
			public void onUploadUserData(USCError error) {
				if (error != null) {
					DaemonLog.logInfo("fanxin", "上传用户数据失败-->"+error.msg);
				} else {
					DaemonLog.logInfo("fanxin", "上传用户数据成功");
				}
			}

			@Override
			public void onCancel() {
				// A cancel only clears recording and reloads the model; it sends no stop broadcast
				// and does not resume wake-up.
				recording = false;
				reloadUserDataModel();
			}

			@Override
			public void onFixResult(List<String> fixResult, float errorCode) {
				if (!AppUtils.isNetworkConnected(getApplicationContext())) {
					// Only the first offline candidate is parsed; an rc of 0 forwards it like an
					// online result, any other rc sends the offline error broadcast.
					DaemonLog.logVerbose("fanxin", "onFixResult-->"+fixResult.get(0));
					USCResponseData uscResponseData = JsonParser.parseResponseData(fixResult.get(0));
					if (uscResponseData!=null) {
						if (uscResponseData.getRc()==0) {
							Bundle bundle = new Bundle();
							bundle.putParcelable("extra_recognize_partical", uscResponseData);
							sendBroadcastMessage("broadcast_recognize_partical_result", bundle);		
						} else {
							DaemonLog.logVerbose("fanxin", "onFixResult");
							sendBroadcastMessage("broadcast_fixed_end_error", null);		
						}
					}
				}
			}

			@Override
			public void onFixEnd(USCError error) {
				if (!AppUtils.isNetworkConnected(getApplicationContext())) {
					reloadUserDataModel();
					if(error!=null){
						sendBroadcastMessage("broadcast_fixed_end_error", null);
					}
				}
			}

			@Override
			public void onSpeechStart() {
				DaemonLog.logInfo("fanxin", "开始说话");
			}

			@Override
			public void onRecognizerStart() {		
				DaemonLog.logInfo("fanxin", "开始录音");
				// A new recording resets the text buffer and the speech flag before announcing the
				// start.
				recording = true;
				speechInProgress = false;
				recognizedText = new StringBuilder();
				sendBroadcastMessage("broadcast_record_start", null);
			}
			
			@Override
			public void onUpdateVolume(int volume) {
				// Any volume report marks this recording as live for the startRecord watchdog.
				volumeReceived = true;
				Bundle bundle = new Bundle();
				bundle.putInt("extra_recognize_volume", volume);
				sendBroadcastMessage("broadcast_record_volume", bundle);
			}
			
			@Override
			public void onVADTimeout() {
				// A VAD timeout ends the recording the same way as action_record_stop.
				stopRecord();
			}
		};

	private void sendBroadcastMessage(String msg, Bundle bundle) {
		DaemonLog.logInfo("fanxin", "msg-->"+msg);
		Intent intent = new Intent(msg);
		// setPackage limits delivery to receivers in this app's package; the message name is the
		// intent action.
		intent.setPackage(getPackageName());
		if (bundle != null) {
			intent.putExtras(bundle);
		}
		sendBroadcast(intent);
	}
	
	/**
	 * Starting a recording first has to take the microphone back from wake-up. If wake-up is
	 * running, it is stopped and recordAfterWakeUp is set, so onWakeUpRecognizerStop calls startRecord
	 * again once the stop is confirmed. If a stop is already pending (wakeUpSuspended), only the
	 * flag is set. A real recording starts only when wake-up is neither running nor stopping.
	 */
	private void startRecord() {
		//先判断唤醒是否是运行状态，如果是则取消之并且打开后续运行标识。
		if (wakeUpRunning) {
			// wakeUpRunning stays true until the stop callback, so this call returns without
			// recording and onWakeUpRecognizerStop calls startRecord again.
			recordAfterWakeUp = true;
			stopWakeUp();
			wakeUpSuspended = true;
		} else if (wakeUpSuspended) {
			recordAfterWakeUp = true;
		} else {
			// The recording check keeps a second request from starting a session that is already
			// running.
			if (understander != null && !recording) {
				if (!TextUtils.isEmpty(gpsLocation)) {
					understander.setNluGps(gpsLocation);
				}
				if (!TextUtils.isEmpty(city)) {
					understander.setNluCity(city);
				}
				if(smsMode){
					// 需要适当的延长VAD后端超时时间，留点回录音的机会
					understander.setVADTimeout(VAD_DEFAULT_TIMEOUT_MS, VAD_LONG_TIMEOUT_MS);
				}else{
					// 将VAD后端超时时间改回去
					understander.setVADTimeout(VAD_DEFAULT_TIMEOUT_MS, VAD_SHORT_TIMEOUT_MS);
				}
				// Recording starts 100 ms later, and the NLU time is stamped at that moment, not
				// when the request arrived.
				new Handler().postDelayed(new Runnable() {
					
					@Override
					public void run() {
						understander.getParams().getNluParams().setTime(formatNow());
						understander.start(nluSessionName);
					}
				},RESTART_DELAY_MS);
			}
			// This watchdog runs even when the understander is null or already recording. After
			// 1500 ms it reports a record error unless a volume callback of this recording has arrived.
			volumeReceived = false;
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					if (!volumeReceived) {
						sendBroadcastMessage("broadcast_record_error", null);
					}
				}
			}, RECORD_ERROR_DELAY_MS);
		}
	}
	
	/**
	 * stop ends capture and lets recognition finish, while cancel discards the session; recording
	 * state is cleared in the callbacks, not here.
	 */
	private void stopRecord() {
		if (understander != null) {
			understander.stop();
		}
	}
	
	private void cancelRecord() {
		if (understander != null) {
			understander.cancel();
		}
	}
	
	/**
	 * A running recording is stopped and wake-up resumes in onRecordingStop; before
	 * onWakeUpInitDone, or while wake-up already runs, the call does nothing.
	 */
	private void startWakeUp() {
		if (wakeUpRecognizer!=null) {
			if (recording) {
				wakeUpAfterRecord = true;
				stopRecord();
			} else if (speechInProgress) {
				recordAfterWakeUp = true;
			} else if (wakeUpReady && !wakeUpRunning) {
				wakeUpRecognizer.start();
			}
		}
	}
	
	//这里想说明的是唤醒的标志状态在回调中处理，随回调过来就行了，因为可能stop失败，但是仍然要统一步调执行。
	private void stopWakeUp() {
		// Flags are not changed here; they change when the stop callback arrives.
		if (wakeUpRecognizer!= null) {
			if (wakeUpRunning) {
				wakeUpRecognizer.stop();
			}
		}
	}
	
	private void playTts(String text) {
		// Null or empty text is ignored.
		if (!TextUtils.isEmpty(text) && tts!=null) {
			tts.play(text);
		}
	}
	
	private void stopTts() {
		if (tts!=null) {
			tts.stop();
		}
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Clearing the flag stops the keep-alive runnable from rescheduling on its next run.
		serviceRunning = false;
			stopRecord();
			stopWakeUp();
		stopRecord();
		getContentResolver().unregisterContentObserver(contactObserver);
	}

	//上传用户数据。
	private void uploadUserData() {
		// The directory is created so setUserData can write userDataPath.
		new File(altemexDir).mkdirs(); // 用户数据文件所在的目录
		// Base grammar and vocabulary come from the app's assets, and the name blocks are added to
		// the vocabulary.
		StringBuffer nluJsgfSb = readAssetFile("nlu.jsgf");
		StringBuffer nluVocabSb = readAssetFile("nlu.vocab");
		
		String appNamesAppend = "";
		String contactNamesAppend = "";
		// A null result, for no apps or no contacts, leaves that block as an empty string.
		if (buildGrammarText(getInstalledAppNames(), APP_NAME_TYPE) != null) {
			appNamesAppend = buildGrammarText(getInstalledAppNames(), APP_NAME_TYPE).toString();
		}
		if (buildGrammarText(getContactNames(), CONTACT_TYPE) != null) {
			contactNamesAppend = buildGrammarText(getContactNames(), CONTACT_TYPE).toString();
		}
		
		// The app block, a line break and the contact block follow the asset vocabulary, e.g.
		// "…<appName>Mail\n</appName>\n\n<Contact>Ann\n</Contact>\n".
		nluVocabSb.append(appNamesAppend+LINE_SEPARATOR+contactNamesAppend);
		
		// A return value of 0 is taken as success; only then is the model loaded and the reload
		// flag set.
		int ret = understander.setUserData(nluJsgfSb.toString(), nluVocabSb.toString(), userDataPath);
		//设置用户数据，成功则加载模型。
		userDataLoaded = ret == 0;
		if(ret==0){
			understander.loadModel(userDataPath);
		}
	}
	
	private void reloadUserDataModel(){
		// Each successful upload allows at most one reload here, because the flag is cleared after
		// loading.
		if(understander!= null && userDataLoaded){
			DaemonLog.logVerbose("fanxin", "loadUserDataModel");
			 understander.loadModel(userDataPath);
			 userDataLoaded = false;
		}
	}
	
	private void updateNetUserData(){
		List<String> installedAppList = getInstalledAppNames();
		List<String> contactList = getContactNames();
		HashMap<Integer, List<String>> netMap = new HashMap<Integer, List<String>>();
		if (understander!=null) {
			// Empty lists are left out of the map, and an empty map is not sent at all.
			if (installedAppList!=null && installedAppList.size()>0) {
				netMap.put(2, installedAppList);
			}
			if (contactList!=null && contactList.size()>0) {
				netMap.put(1, contactList);
			}
			if (netMap!=null&&netMap.size()>0) {
				understander.setNetUserData(netMap);	
			}
		}
	}

	private List<String> getInstalledAppNames() {
		List<String> appNameList = new ArrayList<String>();
		PackageManager pm = getApplicationContext().getPackageManager();
		// Only activities that appear in the launcher are listed, and repeated labels are kept
		// once, e.g. two activities both labeled "Mail" give one entry.
		Intent launcherIntent = new Intent(Intent.ACTION_MAIN, null);
		launcherIntent.addCategory(Intent.CATEGORY_LAUNCHER);
		List<ResolveInfo> list = pm.queryIntentActivities(launcherIntent, 0);
		for (ResolveInfo resolveInfo : list) {
			String label = resolveInfo.loadLabel(pm).toString();
			if(label != null && !appNameList.contains(label)){
				appNameList.add(label);
			}
		}
		return appNameList;
	}

	private List<String> getContactNames() {
		return ContactQuery.getContactNames(getApplicationContext());
	}

	/**
	 * Returns null for a null or empty list, so callers must check for it. Each name becomes its
	 * open tag, the name and two line breaks. For example, ["Mail"] with APP_NAME_TYPE gives
	 * "<appName>Mail\n</appName>\n": the last name is followed by the close tag.
	 */
	private StringBuffer buildGrammarText(List<String> list, int type) {
		if (null == list || list.size() == 0) {
			return null;
		}
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < list.size(); i++) {
			if (type == APP_NAME_TYPE) {
				sb.append(APP_NAME_OPEN_TAG);
				sb.append(list.get(i));
				sb.append(LINE_SEPARATOR);
				if (i == list.size() - 1) {
					sb.append(APP_NAME_CLOSE_TAG);
				}
				sb.append(LINE_SEPARATOR);
			} else if (type == CONTACT_TYPE) {
				sb.append(CONTACT_OPEN_TAG);
				sb.append(list.get(i));
				sb.append(LINE_SEPARATOR);
				if (i == list.size() - 1) {
					sb.append(CONTACT_CLOSE_TAG);
				}
				sb.append(LINE_SEPARATOR);
			}
		}
		return sb;
	}

	private StringBuffer readAssetFile(String fileName) {
		// The buffer starts at 10240 characters and grows as needed; on an IOException whatever
		// was read so far is returned, possibly empty.
		StringBuffer sb = new StringBuffer(10240);
		try {
			InputStream input = getAssets().open(fileName);
			InputStreamReader isr = new InputStreamReader(input);
			BufferedReader br = new BufferedReader(isr);
			String line = null;
			while ((line = br.readLine()) != null) {
				// Every line, including the last, ends with "\n" whatever the asset's original
				// line endings were.
				sb.append(line).append(LINE_SEPARATOR);
			}
			isr.close();
			input.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return sb;
	}
	
	//contacts observer
	private class ContactObserver extends ContentObserver{

		public ContactObserver(Handler handler) {
			super(handler);
		}
		@Override
		public void onChange(boolean selfChange) {
			super.onChange(selfChange);
			// Any contact change rebuilds the whole grammar, app names included.
			uploadUserData();
		}
	}

	/**
	 * These LocationListener methods do nothing; fixes arrive through the AMapLocation overload
	 * below.
	 */
	@Override
	public void onLocationChanged(Location location) {
		
	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {
		
	}

	@Override
	public void onProviderEnabled(String provider) {

	}

	@Override
	public void onProviderDisabled(String provider) {

	}

	@Override
	public void onLocationChanged(AMapLocation aLocation) {
		if (null != aLocation) {
			// Only an error code of 0 updates the stored position; other codes are just logged.
			if (0 == aLocation.getAMapException().getErrorCode()) {
				latitude = aLocation.getLatitude();// 获取纬度
				longitude = aLocation.getLongitude();// 获取经度
				city = aLocation.getCity();
				gpsLocation = latitude+","+longitude;
				if (preferences == null) {
					preferences = getSharedPreferences("shared_daemon", Context.MODE_PRIVATE);
				}
				SharedPreferences.Editor editor = preferences.edit();
				editor.putString("shared_current_lat", String.valueOf(latitude));
				editor.putString("shared_current_lon", String.valueOf(longitude));
				editor.putString("shared_current_city", city);
				// commit writes synchronously, so the last good fix is saved under these keys
				// before the method returns.
				editor.commit();
				DaemonLog.logVerbose("ptq", "location-->"+gpsLocation);
			} else {
				DaemonLog.logVerbose("ptq", "location-->"+"fall"+aLocation.getAMapException().getErrorCode());
			}
		}
	}
}
