/*
 * Field annotation kept at runtime that gives a SQLite column name, plus an optional length, type
 * and isAddColumn flag that default to 0, an empty string and false.
 */
package com.cn7782.safe.android.db.anotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.FIELD)
@Retention(RetentionPolicy.RUNTIME)
public @interface Column {	
	String name(); // sqlite列名

	int length() default 0; // sqlite列长度

	String type() default ""; // sqlite列的类型 INTEGER,CHAR, VARCHAR ,
								// DATETIME,NUMERIC,NONE,

	boolean isAddColumn() default false;

}
