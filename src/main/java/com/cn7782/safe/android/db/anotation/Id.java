/*
 * Marker annotation for fields, kept at runtime so reflection can find it; it carries no values.
 */
package com.cn7782.safe.android.db.anotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.FIELD)
@Retention(RetentionPolicy.RUNTIME)
public @interface Id {
}
