/*
 * Marks a data-class field for CODao: Type picks how the cursor value is read, and Name is the
 * column.
 */
package com.kf.main.utils.component.cosqlite;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Inherited;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * table 字段注释
 */
@Documented
@Inherited
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface SQLiteAnnotionField {
	SQLiteClassType Type();
	String Name();
}
