package com.altemex.daemon.util;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

/**
 * Content queries that answer null instead of throwing (no permission, no provider), as the
 * callers check for null.
 */
public class ResolverHelper {

	/**
	 * The context is used only to name the package in the log line.
	 */
	public static Cursor query(Context context, ContentResolver resolver, Uri uri, String[] projection,
			String selection, String[] selectionArgs, String sortOrder) {
		try {
			return resolver.query(uri, projection, selection, selectionArgs, sortOrder);
		} catch (Exception e) {
			DaemonLog.logError("ResolverHelper", context.getPackageName() + " query " + uri + ": " + e);
			return null;
		}
	}
}
