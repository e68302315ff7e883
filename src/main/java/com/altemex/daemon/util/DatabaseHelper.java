/*
 * Opens a SQLite database whose single table has the same name as the database and holds alarm
 * rows. The table is created on first open and dropped and recreated empty when the version number
 * rises.
 */
package com.altemex.daemon.util;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.altemex.daemon.constants.DaemonConstants;

public class DatabaseHelper extends SQLiteOpenHelper {
	String tableName = null;

	@Override
	public void onCreate(SQLiteDatabase db) {
		// Column names come from DaemonConstants. The id autoincrements; times, repeat values and
		// the tip are stored as text, while type, ring position and the two flags are integers.
		db.execSQL("CREATE TABLE " + tableName + "(" + DaemonConstants.alarmIdKey + " INTEGER PRIMARY KEY AUTOINCREMENT , " + DaemonConstants.typeKey
				+ " INTEGER, " + DaemonConstants.repeatKey + " varchar(255), " + DaemonConstants.repeatStringKey + " varchar(255), " + DaemonConstants.timeKey
				+ " varchar(255), " + DaemonConstants.setTimeKey + " varchar(255), " + DaemonConstants.ringPositionKey + " INTEGER, " + DaemonConstants.openKey
				+ " INTEGER, " + DaemonConstants.openTipKey + " INTEGER, " + DaemonConstants.tipKey + " varchar(255))");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// 需要升级表格时，重建表格
		db.execSQL("drop table " + tableName);
		// Dropping the table before recreating it discards every stored alarm on an upgrade.
		onCreate(db);
	}

	public DatabaseHelper(Context context, String name, String extra, int version) {
		super(context, name, null, version);
		// The name passed here is both the database file name and the table name. onCreate runs
		// only when the database is first opened, after this assignment, so tableName is already
		// set.
		this.tableName = name;
	}

}
