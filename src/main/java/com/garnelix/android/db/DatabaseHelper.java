/*
 * Owns the SQLite file alert.db. On first open it builds nine tables inside one transaction. On
 * any version change it drops the same nine tables and rebuilds them empty. Each table's DDL and
 * name come from its AbstractTable metadata object, so a new table must be added to both onCreate
 * and onUpgrade.
 */
package com.garnelix.android.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.garnelix.android.db.metadata.AbstractTable;
import com.garnelix.android.db.metadata.CameraTable;
import com.garnelix.android.db.metadata.ClientMessageTable;
import com.garnelix.android.db.metadata.DeviceInfoTable;
import com.garnelix.android.db.metadata.LocaldirectTable;
import com.garnelix.android.db.metadata.RecipientTable;
import com.garnelix.android.db.metadata.ScheduleTable;
import com.garnelix.android.db.metadata.SessionTable;
import com.garnelix.android.db.metadata.SiteTable;
import com.garnelix.android.db.metadata.SnapshotTable;

public class DatabaseHelper extends SQLiteOpenHelper {

	private static final String DATABASE_NAME = "alert.db";

	private static final String TAG = DatabaseHelper.class.getSimpleName();

	/**
	 * The version passed in decides when onUpgrade runs; AbstractContentProvider passes the
	 * installed app's versionCode.
	 */
	public DatabaseHelper (Context context, int version) {
		super(context, DATABASE_NAME, null, version);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
	    Log.d(TAG, "Create database: ");
		try {
			// If any CREATE fails, the exception skips setTransactionSuccessful, and
			// endTransaction rolls back every table made so far.
			db.beginTransaction();
			createTable(db, new DeviceInfoTable());
			createTable(db, new ScheduleTable());
			createTable(db, new RecipientTable());
			createTable(db, new SiteTable());
			createTable(db, new CameraTable());
			createTable(db, new ClientMessageTable());
			createTable(db, new LocaldirectTable());
			createTable(db, new SnapshotTable());
			createTable(db, new SessionTable());
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		Log.d(TAG, "Upgrade database from " + oldVersion + " to " + newVersion + " version");
		// Upgrading keeps no rows: every table is dropped and onCreate recreates it, so a version
		// change from 3 to 4 leaves all nine tables empty.
		dropTable(db, new DeviceInfoTable());
		dropTable(db, new ScheduleTable());
		dropTable(db, new RecipientTable());
		dropTable(db, new SiteTable());
		dropTable(db, new CameraTable());
		dropTable(db, new ClientMessageTable());
		dropTable(db, new LocaldirectTable());
		dropTable(db, new SnapshotTable());
		dropTable(db, new SessionTable());
		onCreate(db);
	}

	private void createTable(SQLiteDatabase db, AbstractTable table){
		Log.d(TAG, table.getCreateSql());
		db.execSQL(table.getCreateSql());
	}

	private void dropTable(SQLiteDatabase db, AbstractTable table){
		// IF EXISTS lets the drop run even when a table is absent from the older schema.
		String sql = "DROP TABLE IF EXISTS "+table.getName();
		Log.d(TAG, sql);
		db.execSQL(sql);
	}
}
