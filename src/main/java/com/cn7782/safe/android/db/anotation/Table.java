/*
 * Class annotation kept at runtime that carries a table name for a model type; name has no
 * default, so every use must supply it.
 */
package com.cn7782.safe.android.db.anotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.TYPE)
@Retention(RetentionPolicy.RUNTIME)
public @interface Table {
	String name();
}
