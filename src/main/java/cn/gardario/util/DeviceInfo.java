/*
 * Runs the base init, then copies its udid here once for each call.
 */
package cn.gardario.util;

import android.content.Context;

/**
 * Hands on to cn.gardario.base.DeviceInfo.
 */
public class DeviceInfo {

	public static String udid = "";

	public static void init(Context context) {
		cn.gardario.base.DeviceInfo.init(context);
		udid = cn.gardario.base.DeviceInfo.udid;
	}
}
