/*
 * Holds one SQLiteOpenHelper for database COSQLITE, version 1, and the writable database it opens
 * in its constructor. When the database is first created, the statements in raw resource tables
 * run in order. The context comes from AnnotionSQLiteSvc.mContext, so initSQLite must have set it
 * before singleInstance is first called.
 */
package com.kf.main.utils.component.cosqlite;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.kf.main.R;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

class CODBHelper extends SQLiteOpenHelper {
	private static CODBHelper instance;
	SQLiteDatabase localDB;
	public static final String DATABASE_NAME = "COSQLITE";
	public static final int DATABASE_VERSION = 1;

	public static CODBHelper singleInstance() {
		if (instance == null) {
			synchronized (CODBHelper.class) {
				// Checking again inside the lock means two threads racing on first use build only
				// one helper.
				if (instance == null) {
					instance = new CODBHelper(AnnotionSQLiteSvc.mContext);
				}
			}
		}
		return instance;
	}

	public CODBHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
		// getWritableDatabase calls onCreate when the file is new, so the tables exist before the
		// constructor returns.
		localDB = this.getWritableDatabase();
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		initTables(db);
		initDatas(db);
	}

	private void initDatas(SQLiteDatabase db) {

	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	public SQLiteDatabase getLocalDB() {
		return localDB;
	}

	public void setLocalDB(SQLiteDatabase localDB) {
		this.localDB = localDB;
	}

	private void initTables(SQLiteDatabase db) {
		initTableData(db, R.raw.tables);
	}

	private void initTableData(SQLiteDatabase db, int sqlResId) {
		BufferedReader br = null;
		try {
			StringBuffer sqlStringBuffer = new StringBuffer();
			br = new BufferedReader(new InputStreamReader(AnnotionSQLiteSvc.mContext.getResources()
					.openRawResource(sqlResId)));
			String line;
			while ((line = br.readLine()) != null) {
				// Lines are joined with no separator, so the script must not depend on a line
				// break as the only space between two words.
				sqlStringBuffer.append(line);
			}
			// String.split drops trailing empty pieces, so a final semicolon adds no empty
			// statement. A semicolon inside a string literal would still cut that statement in
			// two.
			String[] cmdStrings = sqlStringBuffer.toString().split(";");
			for (String cmdString : cmdStrings) {
				db.execSQL(cmdString);
			}
		} catch (Exception e) {
			// Thrown on, so the database is not recorded as created and the next open tries again.
			throw new RuntimeException(e);
		} finally {
			if (br != null) {
				try {
					br.close();
				} catch (IOException e) {
				}
			}
		}
	}

}
