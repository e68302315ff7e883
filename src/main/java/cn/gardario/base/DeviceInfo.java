/*
 * Fills two static strings from the platform when init is called: the Android ID and the host
 * app's version name.
 */
package cn.gardario.base;

import android.content.Context;
import android.content.pm.PackageManager;
import android.provider.Settings;

/**
 * The device's id and the host app's version, read once.
 */
public class DeviceInfo {

	public static String udid = "";
	public static String appVersion = "";

	public static void init(Context context) {
		String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		// A null ID keeps the earlier value, empty by default, so init never stores null.
		if (id != null) {
			udid = id;
		}
		try {
			String version = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
			if (version != null) {
				appVersion = version;
			}
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
	}
}
