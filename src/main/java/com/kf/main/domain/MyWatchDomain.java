/*
 * Keeps a local SQLite table of watched entries, each with six text columns, and supports insert,
 * duplicate check, delete and full read. insertData runs quryDataIsHavedDB before writing, so an
 * entry equal in all six columns is stored at most once, and deleteData matches on the same six
 * columns. Each instance method opens the database through the helper and closes it before
 * returning. openDatabaseAndGetCursor works apart from the helper: it opens the file by path and
 * holds one connection and cursor in static fields, closing the previous pair on each call.
 */
package com.kf.main.domain;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MyWatchDomain extends SQLiteOpenHelper {

	private static MyWatchDomain mKFAttentionBean = null;

	private static final String DB_NAME = "kf_db";
	// version
	private static final int DATABASE_VERSION = 5;
	// table name
	public static final String TABLE_NAME = "attention_table";
	// field
	public static final String KF_ID = "_id";
	public static final String KF_NAME_INFO = "contname";
	public static final String KF_SERVER_INFO = "contserver";
	public static final String KF_TIME_INFO = "conttime";
	public static final String KF_DOWN_LINK = "downurl";
	public static final String KF_PACKAGENAME_INFO = "packagename";
	public static final String KF_ACTENAME_INFO = "actname";

	/**
	 * Absolute path of the database file, used by openDatabaseAndGetCursor to open it directly
	 * without the helper.
	 */
	public static String CONTENT_URI = "/data/data/com.kf.main/databases/"
			+ DB_NAME;

	/**
	 * Columns read by getData; their order fixes the indexes 0 to 4 passed to getString there, so
	 * adding or moving a column here means changing those calls too.
	 */
	private String[] col = { KF_NAME_INFO, KF_SERVER_INFO, KF_TIME_INFO,
			KF_DOWN_LINK, KF_PACKAGENAME_INFO };

	public static final String CREATE_TABLE_SQL = "CREATE TABLE IF NOT EXISTS "
			+ TABLE_NAME + "(" + KF_ID
			+ " INTEGER DEFAULT '1' NOT NULL PRIMARY KEY AUTOINCREMENT ,"
			+ KF_NAME_INFO + " TEXT," + KF_SERVER_INFO + " TEXT,"
			+ KF_TIME_INFO + " TEXT," + KF_DOWN_LINK + " TEXT,"
			+ KF_PACKAGENAME_INFO + " TEXT," + KF_ACTENAME_INFO + " TEXT"
			+ ");";

	// constructor
	private MyWatchDomain(Context context) {
		super(context, DB_NAME, null, DATABASE_VERSION);
	}

	private MyWatchDomain(Context context, String name, SQLiteDatabase.CursorFactory factory,
			int version) {
		super(context, name, factory, version);
	}

	/**
	 * Returns a new helper each time, as the stored instance is never set.
	 */
	public static MyWatchDomain getKFAttentionBeanInstance(Context context) {
		if (mKFAttentionBean == null) {
			return new MyWatchDomain(context);
		}
		return mKFAttentionBean;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL(CREATE_TABLE_SQL);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Stored entries are discarded whenever DATABASE_VERSION rises; onCreate then rebuilds the
		// table empty.
		db.execSQL("DROP TABLE " + TABLE_NAME);
		onCreate(db);
	}

	public long insertData(String kf_name_info, String kf_server_info,
			String kf_time_info, String kf_downlink_info,
			String kf_packagename_info, String kf_actname_info) {
		// Stays 0 when a matching row already exists, so a skipped duplicate returns 0; otherwise
		// it holds the insert result, which SQLiteDatabase gives as -1 on failure.
		Long rowId = Long.valueOf(0);

		String[] args = { kf_name_info, kf_server_info, kf_time_info,
				kf_downlink_info, kf_packagename_info, kf_actname_info };

		Log.e("", "insertData:kf_name_info:" + kf_name_info + "kf_server_info:"
				+ kf_server_info + " kf_time_info:" + kf_time_info
				+ " kf_downlink_info:" + kf_downlink_info
				+ "kf_packagename_info:" + kf_packagename_info
				+ "  kf_actname_info:" + kf_actname_info);

		// The check opens and closes its own database, so the writable database below is opened
		// again afterwards.
		if (!quryDataIsHavedDB(args)) {
			ContentValues cValues = new ContentValues();

			cValues.put(KF_NAME_INFO, kf_name_info);
			cValues.put(KF_SERVER_INFO, kf_server_info);
			cValues.put(KF_TIME_INFO, kf_time_info);
			cValues.put(KF_DOWN_LINK, kf_downlink_info);
			cValues.put(KF_PACKAGENAME_INFO, kf_packagename_info);
			cValues.put(KF_ACTENAME_INFO, kf_actname_info);
			SQLiteDatabase db = this.getDatabaseWrit();
			rowId = db.insert(TABLE_NAME, null, cValues);
			db.close();

			Log.i("Image ", "create done and row id:" + rowId);
		}

		return rowId;
	}

	/**
	 * Checks whether a row matching all six columns already exists.
	 */
	public boolean quryDataIsHavedDB(String[] args) {
		boolean isHaded = false;

		// The six placeholders bind to args in this order: name, server, time, link, package name,
		// activity name; args in another order compare against the wrong columns.
		final String MY_QUERY = KF_NAME_INFO + "=? and " + KF_SERVER_INFO
				+ "=? and " + KF_TIME_INFO + "=? and " + KF_DOWN_LINK
				+ "=? and " + KF_PACKAGENAME_INFO + "=? and "
				+ KF_ACTENAME_INFO + "=?";
		SQLiteDatabase db = this.getDatabaseWrit();
		Cursor mycursor = db.query(TABLE_NAME, null, MY_QUERY, args,
				null, null, null);
		if (mycursor == null) {
			isHaded = false;
			db.close();
		} else {
			if (mycursor.getCount() <= 0) {
				Log.e("", "is not in dB");
				isHaded = false;
				db.close();
				mycursor.close();
			} else {
				isHaded = true;
				db.close();
				mycursor.close();
				Log.e("", "is has in dB");
			}
		}

		return isHaded;
	}

	public long deleteData(String[] args) {

		SQLiteDatabase db = this.getDatabaseWrit();
		long rowid = 0;
		final String MY_QUERY = KF_NAME_INFO + "=? and " + KF_SERVER_INFO
				+ "=? and " + KF_TIME_INFO + "=? and " + KF_DOWN_LINK
				+ "=? and " + KF_PACKAGENAME_INFO + "=? and "
				+ KF_ACTENAME_INFO + "=?";
		// Returns the number of rows removed, 0 when none match; args must follow the same
		// six-column order as the duplicate check.
		rowid = db.delete(TABLE_NAME, MY_QUERY, args);
		db.close();
		return rowid;
	}

	public List<Map<String, String>> getData() {

		List<Map<String, String>> maps = new ArrayList<Map<String, String>>();
		SQLiteDatabase db = this.getDatabaseRead();

		Cursor cursor = db.query(TABLE_NAME, col, null, null, null, null,
				null);
		// On an empty table moveToFirst leaves the cursor after the last row, so the loop does not
		// run and an empty list comes back.
		cursor.moveToFirst();
		while (!cursor.isAfterLast()) {
			Map<String, String> colmap = new HashMap<String, String>();
			colmap.put(KF_NAME_INFO, cursor.getString(0));
			colmap.put(KF_SERVER_INFO, cursor.getString(1));
			colmap.put(KF_TIME_INFO, cursor.getString(2));
			colmap.put(KF_DOWN_LINK, cursor.getString(3));
			colmap.put(KF_PACKAGENAME_INFO, cursor.getString(4));
			maps.add(colmap);
			cursor.moveToNext();
		}
		cursor.close();
		db.close();
		return maps;
	}

	private static SQLiteDatabase database = null;
	private static Cursor cursor = null;

	public static Cursor openDatabaseAndGetCursor() {

		try {
			// Closing the previous pair first keeps at most one statically held connection and
			// cursor. If opening or the query throws, the trace is printed and null is returned.
			colseDb();
			database = SQLiteDatabase.openOrCreateDatabase(CONTENT_URI, null);
			cursor = database.query(TABLE_NAME, null, null, null, null, null,
					null);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return cursor;
	}

	/**
	 * The cursor is closed before its database, and each field is nulled so a later call does not
	 * close it twice.
	 */
	private static void colseDb() {
		if (cursor != null) {
			cursor.close();
			cursor = null;
		}
		if (database != null) {
			database.close();
			database = null;
		}

	}

	private SQLiteDatabase getDatabaseRead() {
		return this.getReadableDatabase();
	}

	private SQLiteDatabase getDatabaseWrit() {
		return this.getWritableDatabase();
	}

}
