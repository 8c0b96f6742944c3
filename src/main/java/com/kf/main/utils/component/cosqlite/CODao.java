/*
 * Reads and writes rows on the helper's database and turns cursor rows into objects by reflection.
 * A data class needs a no-argument constructor, a static TABLENAME field and fields marked
 * SQLiteAnnotionField. On each such field, Type picks the cursor getter and Name gives the column.
 * Each write returns true only when it affects a row; for insert, that means a row id above 0.
 */
package com.kf.main.utils.component.cosqlite;

import android.content.ContentValues;
import android.database.Cursor;
import android.util.Log;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

class CODao {
	public static <T> List<T> loadAll(Class<T> dataClass, String sortField) {
		// TABLENAME is read with no instance, so it must be static. If it is absent, the lookup
		// yields null and toString throws.
		String tableName = ObjectUtil.getObjectDecField("TABLENAME", dataClass, null).toString();
		Cursor cursor = CODBHelper.singleInstance().getLocalDB()
				.query(tableName, null, null, null, null, null, sortField);
		return loadFromCursor(dataClass, cursor);
	}

	private static <T> List<T> loadFromCursor(Class<T> dataClass, Cursor cursor) {
		List<T> result = new ArrayList<T>();
		while (cursor.moveToNext()) {
			T t;
			try {
				t = dataClass.newInstance();
				// getDeclaredFields covers only this class, so annotated fields declared in a
				// superclass are not filled.
				Field[] fields = dataClass.getDeclaredFields();
				for (Field f : fields) {
					SQLiteAnnotionField iField = f.getAnnotation(SQLiteAnnotionField.class);
					try {
						if (iField != null) {
							SQLiteClassType dataType = iField.Type();
							Object o = null;
							switch (dataType) {
							case STRING:
								o = cursor.getString(cursor.getColumnIndex(iField.Name()));
								break;
							case INT:
								o = cursor.getInt(cursor.getColumnIndex(iField.Name()));
								break;
							case LONG:
								o = cursor.getLong(cursor.getColumnIndex(iField.Name()));
								break;
							case TIMESTAMP:
								o = DateTimeUtil.parse(cursor.getString(cursor.getColumnIndex(iField.Name())));
								break;
							case DATE:
								o = DateTimeUtil.parseDate(cursor.getString(cursor.getColumnIndex(iField.Name())));
								break;
							case TIME:
								o = DateTimeUtil.parseTime(cursor.getString(cursor.getColumnIndex(iField.Name())));
								break;
							case DOUBLE:
								o = cursor.getDouble(cursor.getColumnIndex(iField.Name()));
								break;
							case FLOAT:
								o = cursor.getFloat(cursor.getColumnIndex(iField.Name()));
								break;
							case BOOLEAN:
								// BOOLEAN is stored as an integer. Only 1 reads as true; 0 or 2
								// both read as false.
								o = (cursor.getInt(cursor.getColumnIndex(iField.Name()))) == 1;
								break;
							}
							// Access is opened only for the write, which lets private fields be
							// filled.
							f.setAccessible(true);
							f.set(t, o);
							f.setAccessible(false);
						}
					} catch (Exception e) {
						Log.e("DaoTest", iField.Name());
						e.printStackTrace();
					}
				}
				result.add(t);
			} catch (IllegalAccessException e1) {
				e1.printStackTrace();
			} catch (InstantiationException e1) {
				e1.printStackTrace();
			}
		}
		cursor.close();
		return result;
	}

	public static <T> Boolean delete(String tableName, String keyClolumn, String keyValue) {
		if (CODBHelper.singleInstance().getLocalDB()
				.delete(tableName, keyClolumn + "=?", new String[] { keyValue }) > 0) {
			return true;
		}
		return false;
	}

	public static <T> Boolean insert(String tableName, ContentValues values) {
		if (CODBHelper.singleInstance().getLocalDB().insert(tableName, "", values) > 0) {
			return true;
		}
		return false;
	}

	public static <T> T loadById(Class<T> dataClass, String keyClolumn, String keyValue) {
		String tableName = ObjectUtil.getObjectDecField("TABLENAME", dataClass, null).toString();
		Cursor cursor = CODBHelper.singleInstance().getLocalDB()
				.query(tableName, null, keyClolumn + "=?", new String[] { keyValue }, null, null, null);
		List<T> result = CODao.loadFromCursor(dataClass, cursor);
		// Returns the first matching row, or null when none match.
		return result.size() > 0 ? result.get(0) : null;
	}

	public static <T> Boolean update(String tableName, ContentValues values, String keyClolumn, String keyValue) {
		// The key column is taken out of the caller's values, so an update never rewrites the key.
		// This changes the ContentValues object that was passed in.
		values.remove(keyClolumn);
		if (CODBHelper.singleInstance().getLocalDB()
				.update(tableName, values, keyClolumn + "=?", new String[] { keyValue }) > 0) {
			return true;
		}
		return false;
	}
}
