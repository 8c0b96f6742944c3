/*
 * Static entry points that turn an AnnotionSQLiteDomain into CODao calls on the shared CODBHelper
 * database. initSQLite must run first, because the helper takes the context stored here.
 */
package com.kf.main.utils.component.cosqlite;

import android.content.Context;

import java.util.List;

public class AnnotionSQLiteSvc {
	static Context mContext;

	public static void initSQLite(Context context) {
		mContext = context;
		// Building the helper opens the writable database at once, and creates the tables on first
		// use.
		CODBHelper.singleInstance();
	}

	public static <T> List<T> loadAll(Class<T> c) {
		return CODao.loadAll(c, null);
	}

	public static boolean insert(AnnotionSQLiteDomain domainInterface) {
		return CODao.insert(domainInterface.getTableName(), domainInterface.contentValues());
	}

	public static boolean delete(AnnotionSQLiteDomain domainInterface) {
		String[] primtKey = domainInterface.getKey();
		return CODao.delete(domainInterface.getTableName(), primtKey[0], primtKey[1]);
	}

	public static <T> AnnotionSQLiteDomain getDomain(AnnotionSQLiteDomain domainInterface) {
		String[] primtKey = domainInterface.getKey();
		if (primtKey == null) {
			return null;
		}
		// loadById finds the table through the class's static TABLENAME field, not through
		// getTableName, so both must name the same table.
		return CODao.loadById(domainInterface.getClass(), primtKey[0], primtKey[1]);
	}

	public static boolean updateDomain(AnnotionSQLiteDomain domainInterface) {
		String[] primtKey = domainInterface.getKey();
		if (primtKey == null) {
			return false;
		}
		return CODao.update(domainInterface.getTableName(), domainInterface.contentValues(), primtKey[0],
				primtKey[1]);
	}
}
