package cn.gardario.asr.util;

import android.content.Context;
import android.os.Binder;

public class PermissionHelper {
	public static boolean testPermission(Context context, String pemName) {
		boolean hasPemission = false;
		// The short name is prefixed, so pass "INTERNET", not the full permission string.
		int result = context.checkPermission("android.permission." + pemName,
				Binder.getCallingPid(),
				Binder.getCallingUid());

		// Zero is PackageManager.PERMISSION_GRANTED.
		if (result == 0) {
			hasPemission = true;
		}

		return hasPemission;
	}

	public static final String INTERNET_PERMISSION = "INTERNET";
}
