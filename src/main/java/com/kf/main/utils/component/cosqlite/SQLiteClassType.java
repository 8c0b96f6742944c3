/*
 * The value kinds that CODao can read from a cursor into a field.
 */
package com.kf.main.utils.component.cosqlite;

public enum SQLiteClassType {
	STRING, INT, LONG, TIMESTAMP, DATE, TIME, DOUBLE, FLOAT, BOOLEAN
}
