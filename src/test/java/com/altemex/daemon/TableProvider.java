package com.altemex.daemon;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

/** A device provider for a test, its rows held in an in-memory database made by the given statements. */
public abstract class TableProvider extends ContentProvider {

	/**
	 * Public so a test can read and write the rows directly.
	 */
	public SQLiteDatabase db;

	protected abstract String[] tables();

	@Override
	public boolean onCreate() {
		// create(null) makes an in-memory database, so every provider instance starts with empty
		// tables.
		db = SQLiteDatabase.create(null);
		for (String sql : tables()) {
			db.execSQL(sql);
		}
		return true;
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}

	@Override
	public int delete(Uri uri, String where, String[] args) {
		// Delete and update change no rows and report 0.
		return 0;
	}

	@Override
	public int update(Uri uri, ContentValues values, String where, String[] args) {
		return 0;
	}
}
