/*
 * Checks whether the caller holds a permission, given its short name without the
 * android.permission. prefix.
 */
package cn.gardario.asr.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Binder;

public class PermissionHelper {
	public static boolean testPermission(Context context, String permissionName) {
		// Uses the pid and uid of the current Binder caller, which are this process's own outside
		// a Binder call.
		int result = context.checkPermission("android.permission." + permissionName,
				Binder.getCallingPid(),
				Binder.getCallingUid());

		return result == PackageManager.PERMISSION_GRANTED;
	}

	public static final String INTERNET_PERMISSION = "INTERNET";
}
