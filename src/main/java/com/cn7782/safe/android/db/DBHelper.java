/*
 * A SQLiteOpenHelper that derives its schema from the annotated model classes given at
 * construction. onCreate runs one CREATE TABLE IF NOT EXISTS statement per class. onUpgrade drops
 * each class's table and recreates it, so any version change discards all stored rows.
 * getTableName is shared with the DAOs so both sides use the same table names.
 */
package com.cn7782.safe.android.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteDatabase.CursorFactory;
import android.database.sqlite.SQLiteOpenHelper;

import com.cn7782.safe.android.db.anotation.Column;
import com.cn7782.safe.android.db.anotation.Id;
import com.cn7782.safe.android.db.anotation.Table;
import com.cn7782.safe.android.util.log.LogUtil;

import java.lang.reflect.Field;

/**
 * 按映射模型类的注解(@Table、@Column、@Id)建表的数据库帮助类
 * 
 */
public class DBHelper extends SQLiteOpenHelper {

	private static final String TAG = "dbhelper";

	/**
	 * Read in onCreate and onUpgrade; only tables for these classes are created or dropped.
	 */
	private Class<?>[] modelClasses;

	public DBHelper(Context context, String name, CursorFactory factory, int version,
			Class<?>[] modelClasses) {
		super(context, name, factory, version);
		this.modelClasses = modelClasses;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		for (Class<?> clazz : modelClasses) {
			String sql = getCreateTableSql(clazz);
			LogUtil.d(TAG, sql);
			db.execSQL(sql);
		}
	}

	/**
	 * 升级: 删除所有表后重建
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		for (Class<?> clazz : modelClasses) {
			db.execSQL("DROP TABLE IF EXISTS " + getTableName(clazz));
		}
		onCreate(db);
	}

	/**
	 * 表名(@Table)
	 */
	public static String getTableName(Class<?> clazz) {
		// For a class without @Table, getAnnotation returns null and this line throws
		// NullPointerException.
		return clazz.getAnnotation(Table.class).name();
	}

	/**
	 * 建表语句: 每个 @Column 字段一列,@Id 字段为自增主键
	 */
	private static String getCreateTableSql(Class<?> clazz) {
		StringBuilder sb = new StringBuilder();
		sb.append("CREATE TABLE IF NOT EXISTS ").append(getTableName(clazz)).append(" (");
		boolean first = true;
		// Columns follow reflection order, which Java does not guarantee to match source order.
		for (Field field : clazz.getDeclaredFields()) {
			Column column = field.getAnnotation(Column.class);
			if (column == null) {
				continue;
			}
			// A class needs at least one @Column field, since an empty column list is not valid
			// SQL.
			if (!first) {
				sb.append(", ");
			}
			first = false;
			sb.append(column.name()).append(" ");
			// The @Id column is always INTEGER PRIMARY KEY AUTOINCREMENT; any type or length on
			// its @Column is ignored.
			if (field.isAnnotationPresent(Id.class)) {
				sb.append("INTEGER PRIMARY KEY AUTOINCREMENT");
			} else {
				sb.append(getColumnType(field, column));
			}
		}
		sb.append(")");
		return sb.toString();
	}

	/**
	 * 列类型: 注解给出的类型,没有时按字段类型
	 */
	private static String getColumnType(Field field, Column column) {
		String type = column.type();
		if (type.length() == 0) {
			Class<?> fieldType = field.getType();
			if (fieldType == int.class || fieldType == Integer.class || fieldType == long.class
					|| fieldType == Long.class || fieldType == short.class
					|| fieldType == Short.class || fieldType == boolean.class
					|| fieldType == Boolean.class) {
				type = "INTEGER";
			} else if (fieldType == double.class || fieldType == Double.class
					|| fieldType == float.class || fieldType == Float.class) {
				type = "REAL";
			} else {
				type = "TEXT";
			}
		}
		// For example, a String field with length 20 and no type gives "TEXT(20)", and an int
		// field with neither gives "INTEGER". A class with an @Id id and a String name yields "(id
		// INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT)".
		if (column.length() > 0) {
			type = type + "(" + column.length() + ")";
		}
		return type;
	}
}
