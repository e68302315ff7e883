/*
 * Turns an object code and an action code from a semantic result into device changes, using static
 * helpers that share no state. The helpers cover Wi-Fi, mobile data, Bluetooth, ringer and
 * vibration modes, system-stream volume, screen brightness, settings screens and the home screen.
 * executeObjectAction chooses a helper by the object, then by the action, and reports whether the
 * request counted as handled. A second path finds an app by its visible label in a
 * label-to-package map and starts either the app or its uninstall screen, refusing this app's own
 * name. sendControlNotice broadcasts prompt text under a fixed action name.
 */
package com.altemex.daemon.util;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;

import com.altemex.daemon.R;
import com.altemex.daemon.model.USCIntent;
import com.altemex.daemon.model.USCResponseData;
import com.altemex.daemon.model.USCSemantic;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DeviceController {

	/** 意图类型-App启动 */
	public static final String ACTION_APP_LAUNCH = "APP_LAUNCH";

	/** 意图类型-App 卸载 */
	public static final String ACTION_APP_UNINSTALL = "APP_UNINSTALL";

	/** 具体控制行为-开启 */
	public static final String ACTION_OPEN = "ACT_OPEN";

	/** 具体控制行为-关闭 */
	public static final String ACTION_CLOSE = "ACT_CLOSE";

	/** 具体控制行为-设置 */
	public static final String ACTION_SET = "ACT_SET";

	/** 具体控制行为-锁定 */
	public static final String ACTION_LOCK = "ACT_LOCK";

	/** 具体控制行为-增加 */
	public static final String ACTION_INCREASE = "ACT_INCREASE";

	/** 具体控制行为-减少 */
	public static final String ACTION_DECREASE = "ACT_DECREASE";

	/** 具体控制行为-最大 */
	public static final String ACTION_MAX = "ACT_MAX";

	/** 具体控制行为-最小 */
	public static final String ACTION_MIN = "ACT_MIN";

	/** 具体控制行为-返回 */
	public static final String ACTION_BACK = "ACT_BACK";

	/**
	 * Upper bound used whenever brightness is clamped; ACT_MAX sets exactly this value.
	 */
	public static final int MAX_BRIGHTNESS = 255;

	/**
	 * The level ACT_MIN sets. Stepping down with adjustBrightness clamps at 0 instead, so
	 * brightness can end up below this.
	 */
	public static final int MIN_BRIGHTNESS = 20;

	/**
	 * 响应语义数据，执行具体的集中对象操作
	 * 
	 * @param context上下文
	 * @param obj对象
	 * @param act行为
	 */
	public static boolean executeObjectAction(Context context, String obj, String act) {
		// handled starts false and stays false for an empty or unknown object, for an empty
		// action, and for actions a branch does not recognise.
		boolean handled = false;
		if (TextUtils.isEmpty(obj)) {
			return handled;
		}
		// A string switch compares with equals, so codes must match exactly, including case.
		switch (obj) {
		case "OBJ_WIFI":
			if (!TextUtils.isEmpty(act)) {
				if (act.equals(ACTION_OPEN)) {
					setWifi(context, true);
					handled = true;
				} else if (act.equals(ACTION_CLOSE)) {
					setWifi(context, false);
					handled = true;
				} else {// 打开wif界面
					// Any other non-empty Wi-Fi action opens the Wi-Fi settings screen, but
					// handled stays false on this path.
					openSettingsAction(context, Settings.ACTION_WIFI_SETTINGS);
				}
			}
			break;
		// 3G and 4G share one branch that toggles mobile data; actions other than open and close
		// are not handled.
		case "OBJ_3G":
		case "OBJ_4G":
			if (!TextUtils.isEmpty(act)) {
				if (act.equals(ACTION_OPEN)) {
					setMobileData(context, true);
					handled = true;
				} else if (act.equals(ACTION_CLOSE)) {
					setMobileData(context, false);
					handled = true;
				}
			}
			break;
		case "OBJ_GPS":
			// Location has no direct toggle here: every action, even an empty one, just opens the
			// location settings screen and counts as handled.
			openSettingsAction(context, Settings.ACTION_LOCATION_SOURCE_SETTINGS);
			handled = true;
			break;
		case "OBJ_BLUETOOTH":
			if (!TextUtils.isEmpty(act)) {
				if (act.equals(ACTION_OPEN)) {
					setBluetooth(true);
					handled = true;
				} else if (act.equals(ACTION_CLOSE)) {
					setBluetooth(false);
					handled = true;
				}
			}
			break;
		case "OBJ_TIME":
			// 时间日期设置界面
			openSettingsAction(context, Settings.ACTION_DATE_SETTINGS);
			handled = true;
			// 开启/关闭行为同时作用于蓝牙
			if (!TextUtils.isEmpty(act)) {
				if (act.equals(ACTION_OPEN)) {
					setBluetooth(true);
				} else if (act.equals(ACTION_CLOSE)) {
					setBluetooth(false);
				}
			}

			break;
		case "OBJ_ROTATION":
			// 转向设置界面
			openSettingsAction(context, Settings.ACTION_DISPLAY_SETTINGS);
			handled = true;
			break;
		case "OBJ_AUTOLIGHT":
			// 打开自动亮度开关
			if (!TextUtils.isEmpty(act)) {
				// Any non-empty action other than ACT_OPEN turns automatic brightness off, and it
				// still counts as handled.
				if (act.equals(ACTION_OPEN)) {
					setAutoBrightness(context, true);
				} else {
					setAutoBrightness(context, false);
				}
				handled = true;
			}
			break;
		case "OBJ_VOLUMN":
			// 调节音量
			if (!TextUtils.isEmpty(act)) {
				// One volume step is a fifth of the system stream's maximum index. For example, a
				// maximum of 15 gives steps of 3. With a maximum below 5 the step is 0, so
				// increase and decrease change nothing.
				int volumeOfPreset = getMaxVolume(context) / 5;
				if (act.equals(ACTION_INCREASE)) {
					adjustVolume(context, true, volumeOfPreset);
				} else if (act.equals(ACTION_DECREASE)) {
					adjustVolume(context, false, volumeOfPreset);
				} else if (act.equals(ACTION_MAX)) {
					setVolumeToMax(context);
				} else if (act.equals(ACTION_MIN)) {
					setVolumeToMin(context);
				}
				// Set whenever an action is present, even one that matches none of the four volume
				// actions.
				handled = true;
			}
			break;
		case "OBJ_MODEL_MUTE":
			// 静音模式
			if (!TextUtils.isEmpty(act)) {
				if (act.equals(ACTION_OPEN)) {
					setRingerSilent(context, true);
				} else if (act.equals(ACTION_CLOSE)) {
					setRingerSilent(context, false);
				}
				handled = true;
			}
			break;
		case "OBJ_MODEL_VIBRA":
			// 震动模式
			if (!TextUtils.isEmpty(act)) {
				if (act.equals(ACTION_OPEN)) {
					setVibrate(context, true);
				} else if (act.equals(ACTION_CLOSE)) {
					setVibrate(context, false);
				}
				handled = true;
			}
			break;
		case "OBJ_LIGHT":
			// 调节亮度
			if (!TextUtils.isEmpty(act)) {
				// 51 is a fifth of MAX_BRIGHTNESS, so five increases cover the whole 0 to 255
				// range; for example, 100 becomes 151.
				int deliBrightness = 51;
				if (act.equals(ACTION_INCREASE)) {
					adjustBrightness(context, true, deliBrightness);
				} else if (act.equals(ACTION_DECREASE)) {
					adjustBrightness(context, false, deliBrightness);
				} else if (act.equals(ACTION_MAX)) {
					setBrightness(context, MAX_BRIGHTNESS);
				} else if (act.equals(ACTION_MIN)) {
					setBrightness(context, MIN_BRIGHTNESS);
				} else {
					// Unrecognised brightness actions open the display settings screen instead.
					openSettingsAction(context, Settings.ACTION_DISPLAY_SETTINGS);
				}
				handled = true;
			}
			break;
		case "OBJ_HOME":
			// 返回home主页
			if (!TextUtils.isEmpty(act)) {
				if (act.equals(ACTION_OPEN)) {
					// Only ACT_OPEN goes home, but any non-empty action is reported as handled.
					goHome(context);
				}
				handled = true;
			}
			break;
		}
		return handled;
	}

	/**
	 * 发送关键词的语音提示信息
	 * 
	 * @param context
	 * @param promptText
	 */
	public static void sendControlNotice(Context context, String promptText) {
		// Nothing is sent for a null context or empty text.
		if (context == null || TextUtils.isEmpty(promptText)) {
			return;
		}
		Bundle data = new Bundle();
		data.putString("extra_control_notice_text", promptText);
		// Receivers must register for the action broadcast_control_notice and read the text from
		// extra_control_notice_text.
		Intent intent = new Intent("broadcast_control_notice");
		intent.putExtras(data);
		context.sendBroadcast(intent);

	}

	/**
	 * 设置振动模式
	 * 
	 * @param context上下文
	 * @param enable是否开启
	 */
	public static void setVibrate(Context context, boolean enable) {

		if (context != null) {
			AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
			// The ringer and notification vibrate settings are always set to the same value.
			if (enable) {

				audioManager.setVibrateSetting(AudioManager.VIBRATE_TYPE_RINGER, AudioManager.VIBRATE_SETTING_ON);
				audioManager.setVibrateSetting(AudioManager.VIBRATE_TYPE_NOTIFICATION, AudioManager.VIBRATE_SETTING_ON);

			} else {
				audioManager.setVibrateSetting(AudioManager.VIBRATE_TYPE_RINGER, AudioManager.VIBRATE_SETTING_OFF);
				audioManager.setVibrateSetting(AudioManager.VIBRATE_TYPE_NOTIFICATION, AudioManager.VIBRATE_SETTING_OFF);
			}
		}
	}

	/**
	 * 设置静音
	 * 
	 * @param context
	 *            :上下文
	 * @param silent
	 *            :是否为静音
	 */
	public static void setRingerSilent(Context context, boolean silent) {
		if (context != null) {
			AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
			if (silent) {
				// The false branch sets normal mode rather than restoring an earlier mode such as
				// vibrate.
				audioManager.setRingerMode(AudioManager.RINGER_MODE_SILENT);
			} else {
				audioManager.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
			}
		}
	}

	/**
	 * 获取最大音量
	 * 
	 * @param context
	 *            :上下文
	 * @return int:获取音量数值
	 */
	public static int getMaxVolume(Context context) {
		if (context == null) {
			// -1 marks a null context. Divided by 5 in executeObjectAction it gives a step of 0.
			return -1;
		}
		AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
		// Reads the system stream, which is the stream the setters and adjusters below change.
		return audioManager.getStreamMaxVolume(AudioManager.STREAM_SYSTEM);
	}

	public static int getCurrentVolume(Context context) {
		if (context == null) {
			return -1;
		}
		AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
		return audioManager.getStreamVolume(AudioManager.STREAM_SYSTEM);
	}

	/**
	 * 设置音量成最大值
	 * 
	 * @param context
	 *            :上下文
	 */
	public static void setVolumeToMax(Context context) {
		if (context != null) {
			AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
			// Flags of 0 change the volume without showing the volume panel, unlike adjustVolume.
			audioManager.setStreamVolume(AudioManager.STREAM_SYSTEM, audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC), 0);

		}
	}

	/**
	 * 设置音量成最小值
	 * 
	 * @param context
	 *            :上下文
	 */
	public static void setVolumeToMin(Context context) {
		if (context != null) {
			AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
			// Index 0 is the lowest the stream allows; no panel is shown.
			audioManager.setStreamVolume(AudioManager.STREAM_SYSTEM, 0, 0);
		}
	}

	/**
	 * 调整音量
	 * 
	 * @param context
	 *            :上下文
	 * @param increase
	 *            :调整方向
	 * @param num
	 *            :调整数值
	 */
	public static void adjustVolume(Context context, boolean increase, int num) {
		if (context != null) {
			AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
			// Each adjustStreamVolume call moves one index and shows the panel, so num calls move
			// up to num indexes within the stream's limits.
			if (!increase) {
				for (int i = 0; i < num; i++) {
					audioManager.adjustStreamVolume(AudioManager.STREAM_SYSTEM, AudioManager.ADJUST_LOWER, AudioManager.FLAG_SHOW_UI);
				}
			} else {
				for (int i = 0; i < num; i++) {
					audioManager.adjustStreamVolume(AudioManager.STREAM_SYSTEM, AudioManager.ADJUST_RAISE, AudioManager.FLAG_SHOW_UI);
				}
			}

		}
	}

	/**
	 * 返回到Home桌面
	 * 
	 * @param context
	 *            :上下文
	 */
	public static void goHome(Context context) {
		if (context != null) {
			Intent intent = new Intent(Intent.ACTION_MAIN);
			// NEW_TASK lets this start an activity from a non-Activity context such as a service.
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.addCategory(Intent.CATEGORY_HOME);
			context.startActivity(intent);
		}
	}

	/**
	 * 调整亮度
	 * 
	 * @param context
	 *            :上下文
	 * @param increase
	 *            :调整方向
	 * @param num
	 *            :调整数值
	 * @return int:最终调整的数值
	 */
	public static int adjustBrightness(Context context, boolean increase, int num) {
		if (context == null) {
			return -1;
		}
		// Starts from the stored setting, which is -1 when the setting is absent; for example, -1
		// + 51 gives 50.
		int nowBrightnessValue = getBrightness(context);
		if (increase) {
			nowBrightnessValue += num;
		} else {
			nowBrightnessValue -= num;
		}
		// The value is clamped to 0 to MAX_BRIGHTNESS here and again in setBrightness, and the
		// clamped value is returned; for example, 230 + 51 returns 255.
		nowBrightnessValue = nowBrightnessValue < 0 ? 0 : nowBrightnessValue;
		nowBrightnessValue = nowBrightnessValue > MAX_BRIGHTNESS ? MAX_BRIGHTNESS : nowBrightnessValue;
		setBrightness(context, nowBrightnessValue);
		return nowBrightnessValue;
	}

	/**
	 * 获取屏幕亮度
	 * 
	 * @return screenBrightness
	 */
	public static int getBrightness(Context context) {
		int screenBrightness = -1;
		if (context != null) {
			screenBrightness = Settings.System.getInt(context.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, -1);
		}
		return screenBrightness;
	}

	/**
	 * 设置屏幕亮度
	 * 
	 * @param brightness
	 */
	public static void setBrightness(Context context, int brightness) {
		if (context == null) {
			return;
		}
		// Automatic mode is turned off first so the value written below is applied as a manual
		// brightness.
		if (isAutoBrightness(context)) {
			setAutoBrightness(context, false);
		}
		brightness = brightness < 0 ? 0 : brightness;
		brightness = brightness > MAX_BRIGHTNESS ? MAX_BRIGHTNESS : brightness;
		// Any exception from writing the setting is swallowed, leaving brightness unchanged
		// without notice.
		try {
			Settings.System.putInt(context.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, brightness);
		} catch (Exception e) {
		}
	}

	/**
	 * 是否开启了自动调节亮度
	 * 
	 * @param context
	 *            上下文
	 * @return 是否自动调节
	 */
	public static boolean isAutoBrightness(Context context) {
		boolean flag = false;
		if (context == null) {
			return flag;
		}
		try {
			// getInt without a default throws when the setting is absent; that case is caught and
			// reported as not automatic.
			int autoBrightness = Settings.System.getInt(context.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE);
			flag = autoBrightness == Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC;
		} catch (Exception e) {
		}
		return flag;

	}

	/**
	 * 设置自动调节亮度
	 * 
	 * @param context
	 *            上下文
	 * @param automatic
	 *            是否自动调节
	 */
	public static void setAutoBrightness(Context context, boolean automatic) {
		if (context == null) {
			return;
		}
		// There is no try block here, so a failed write reaches the caller, including when it is
		// called from setBrightness.
		if (automatic) {
			Settings.System.putInt(context.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE, Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC);
		} else {
			Settings.System.putInt(context.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE, Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL);
		}
	}

	/**
	 * 设置蓝牙
	 * 
	 * @param enable
	 */
	public static void setBluetooth(boolean enable) {
		BluetoothAdapter bluetoothadapter = BluetoothAdapter.getDefaultAdapter();
		// A null adapter means the device has no Bluetooth, so nothing happens.
		if (bluetoothadapter == null) {
			return;
		}
		// Returns early when the adapter is already in the requested state, so enable or disable
		// is called only for a real change.
		if ((bluetoothadapter.isEnabled() && enable) || (!bluetoothadapter.isEnabled() && !enable)) {
			return;
		}
		if (enable) {
			bluetoothadapter.enable();
		} else {
			bluetoothadapter.disable();
		}
	}

	/**
	 * 进入响应设置界面
	 * 
	 * @param context
	 *            上线文
	 * @param action
	 *            设置行为编码
	 */
	public static void openSettingsAction(Context context, String action) {
		try {
			Intent it = new Intent(action);
			// NEW_TASK is needed when context is not an Activity. Exceptions, such as no activity
			// for the action, are printed and ignored.
			it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(it);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 通过反射设置移动数据开关
	 * 
	 * @param context上下文
	 * @param enabled为true表示开启，false表示关闭
	 */
	public static void setMobileData(Context context, boolean enabled) {
		ConnectivityManager conMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		try {
			// Reads the private mService field of this ConnectivityManager and calls its
			// setMobileDataEnabled(boolean) by reflection. Each listed reflection failure is
			// printed and ignored, so the call can end without changing anything.
			final Class<?> conMgrClass = Class.forName(conMgr.getClass().getName());
			final Field iConMgrField = conMgrClass.getDeclaredField("mService");

			iConMgrField.setAccessible(true);
			final Object iConMgr = iConMgrField.get(conMgr);

			final Class<?> iConMgrClass = Class.forName(iConMgr.getClass().getName());

			final Method setMobileDataEnabledMethod = iConMgrClass.getDeclaredMethod("setMobileDataEnabled", Boolean.TYPE);
			setMobileDataEnabledMethod.setAccessible(true);

			setMobileDataEnabledMethod.invoke(iConMgr, enabled);
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		} catch (NoSuchFieldException e) {
			e.printStackTrace();
		} catch (SecurityException e) {
			e.printStackTrace();
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (InvocationTargetException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 打开/关闭 WIFI
	 * 
	 * @param enabled
	 */
	private static void setWifi(Context context, boolean enabled) {
		WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
		// There is no null check, so context must be non-null.
		wifiManager.setWifiEnabled(enabled);
	}

	/**
	 * 启动或者卸载APP
	 * 
	 * @param context
	 *            上下文
	 * @param appName
	 *            应用名称
	 * @param code
	 *            行为编码
	 */
	public static boolean launchOrUninstallApp(Context context, String appName, String code) {
		if (TextUtils.isEmpty(appName)) {
			return false;
		}
		// The full label map is rebuilt on every call, and the lookup is an exact, case-sensitive
		// match on the visible label.
		Map<String, String> labelMap = getInstalledAppLabels(context);
		if (labelMap == null || labelMap.size() < 1 || !labelMap.containsKey(appName)) {
			return false;
		}
		String pkg = labelMap.get(appName);
		if (TextUtils.isEmpty(code)) {
			return false;
		}
		switch (code) {
		case ACTION_APP_LAUNCH:
			// A request to launch this app's own label is refused; the comparison with app_name
			// ignores case.
			if (!appName.equalsIgnoreCase(context.getString(R.string.app_name))) {
				// A package with no launcher activity gives null, and the method then returns
				// false.
				Intent intent = context.getPackageManager().getLaunchIntentForPackage(pkg);
				if (intent != null) {
					// These flags reset the app's existing task if needed, start it in a new task
					// when none exists, and clear activities above the launched one.
					intent.setFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
					context.startActivity(intent);
				} else {
					return false;
				}
			} else {
				return false;
			}
			break;

		case ACTION_APP_UNINSTALL:
			// 不允许卸载自身
			if (!appName.equalsIgnoreCase(context.getString(R.string.app_name))) {
				// Starts the system uninstall screen for the package URI. The user still has to
				// confirm, so true means only that the screen was started.
				Intent intent = new Intent(Intent.ACTION_DELETE, Uri.fromParts("package", pkg, null));
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(intent);
			} else {
				return false;
			}
			break;

		default:
			return false;
		}
		// true is reached only after an activity was started for a launch or uninstall code.
		return true;
	}

	/**
	 * 获取应用启动/卸载语义中的意图名称
	 * 
	 * @param data
	 *            语义响应数据
	 * @return 意图名称
	 */
	public static String getIntentName(USCResponseData data) {
		String name = null;
		// data must be non-null. Any code other than the two app codes, or a missing semantic or
		// intent, gives null.
		String code = data.getCode();
		if (TextUtils.isEmpty(code)) {
			return name;
		}
		if (code.equals(ACTION_APP_LAUNCH) || code.equals(ACTION_APP_UNINSTALL)) {
			USCSemantic semantic = data.getSemantic();
			if (semantic != null) {
				USCIntent intent = semantic.getIntent();
				if (intent != null) {
					name = intent.getName();
				}
			}
		}
		return name;
	}

	/**
	 * 获取已经安装的应用的应用名和包名的映射表
	 * 
	 * @param context
	 *            上下文
	 * @return MAP<应用名,包名>
	 */
	public static Map<String, String> getInstalledAppLabels(Context context) {
		Map<String, String> labels = new HashMap<String, String>();
		PackageManager pm = context.getPackageManager();
		// Flags of 0 request basic package info, which includes the applicationInfo used for the
		// label.
		List<PackageInfo> apps = pm.getInstalledPackages(0);
		if (apps == null || apps.size() < 1) {
			return labels;
		}
		for (PackageInfo app : apps) {
			// HashMap.put keeps the last package seen for a repeated label, so apps that share a
			// label resolve to whichever comes later in the list.
			labels.put(pm.getApplicationLabel(app.applicationInfo).toString(), app.packageName);
		}
		return labels;
	}

}
