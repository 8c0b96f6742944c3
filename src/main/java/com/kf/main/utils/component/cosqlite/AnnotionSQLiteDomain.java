/*
 * Contract for a stored row: its column values, table name and key column with value.
 */
package com.kf.main.utils.component.cosqlite;

import android.content.ContentValues;

public interface AnnotionSQLiteDomain {
	ContentValues contentValues();

	String getTableName();
	/**
	 * 取得主键
	 * 第一个值为字段名
	 * 第二个值为字段的值
	 * @return {"[FieldName]","[FieldValue]"}
	 */
	String[] getKey();

}
