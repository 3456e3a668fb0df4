/*
 * Generic reflection-based table access for one model class. The table name comes from its @Table
 * annotation, and each field with @Column maps to the column with the annotated name. insertModel
 * reads those fields into ContentValues, findAll builds one new model per row through toModel, and
 * deleteAllRows empties the table. Every operation opens a database from dbHelper and closes it in
 * finally before returning.
 */
package com.cn7782.safe.android.dao.impl;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.cn7782.safe.android.db.DBHelper;
import com.cn7782.safe.android.db.anotation.Column;
import com.cn7782.safe.android.db.anotation.Id;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/**
 * 按 @Column 注解在模型对象和表行之间转换的数据访问基类
 * 
 */
abstract class BaseDaoImpl<T> {

	private DBHelper dbHelper;
	private Class<T> clazz;
	private String tableName;

	BaseDaoImpl(DBHelper dbHelper, Class<T> clazz) {
		this.dbHelper = dbHelper;
		this.clazz = clazz;
		// The table name is resolved once; a model class without @Table fails here, at
		// construction.
		this.tableName = DBHelper.getTableName(clazz);
	}

	/**
	 * 插入一行(自增主键为空时由数据库生成)
	 */
	protected void insertModel(T model) {
		ContentValues values = new ContentValues();
		try {
			// Only fields declared directly on clazz are mapped; inherited @Column fields are
			// ignored.
			for (Field field : clazz.getDeclaredFields()) {
				Column column = field.getAnnotation(Column.class);
				if (column == null) {
					continue;
				}
				field.setAccessible(true);
				Object value = field.get(model);
				// An @Id that is null or 0 is left out, so SQLite's AUTOINCREMENT assigns the key;
				// a nonzero id is written as given. The cast requires the @Id field to be numeric.
				if (field.isAnnotationPresent(Id.class)
						&& (value == null || ((Number) value).longValue() == 0)) {
					continue;
				}
				putValue(values, column.name(), value);
			}
		} catch (IllegalAccessException e) {
			throw new RuntimeException(e);
		}
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		try {
			// SQLiteDatabase.insert reports failure by returning -1 instead of throwing, and that
			// value is not passed on to callers.
			db.insert(tableName, null, values);
		} finally {
			db.close();
		}
	}

	/**
	 * 查询所有行
	 */
	protected List<T> findAll() {
		List<T> list = new ArrayList<T>();
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		Cursor cursor = null;
		try {
			// Null arguments select all columns and all rows, with no ORDER BY, so rows come back
			// in SQLite's default order.
			cursor = db.query(tableName, null, null, null, null, null, null);
			while (cursor.moveToNext()) {
				list.add(toModel(cursor));
			}
		} finally {
			if (cursor != null) {
				cursor.close();
			}
			db.close();
		}
		return list;
	}

	/**
	 * 删除所有行
	 */
	protected void deleteAllRows() {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		try {
			db.delete(tableName, null, null);
		} finally {
			db.close();
		}
	}

	private static void putValue(ContentValues values, String key, Object value) {
		if (value == null) {
			values.putNull(key);
		} else if (value instanceof Integer) {
			values.put(key, (Integer) value);
		} else if (value instanceof Long) {
			values.put(key, (Long) value);
		} else if (value instanceof Short) {
			values.put(key, (Short) value);
		} else if (value instanceof Double) {
			values.put(key, (Double) value);
		} else if (value instanceof Float) {
			values.put(key, (Float) value);
		} else if (value instanceof Boolean) {
			// Booleans are stored as 1 or 0, which toModel reads back as getInt != 0.
			values.put(key, ((Boolean) value) ? 1 : 0);
		} else {
			// Any other type is stored by toString(), and toModel reads it back with getString, so
			// only String fields round-trip directly.
			values.put(key, value.toString());
		}
	}

	/**
	 * 当前行转为模型对象
	 */
	private T toModel(Cursor cursor) {
		try {
			// Requires an accessible no-argument constructor. Reflection errors are rethrown
			// unchecked.
			T model = clazz.newInstance();
			for (Field field : clazz.getDeclaredFields()) {
				Column column = field.getAnnotation(Column.class);
				if (column == null) {
					continue;
				}
				int index = cursor.getColumnIndex(column.name());
				// A missing column or an SQL NULL leaves the field at its constructor default, so
				// primitive fields stay 0 or false.
				if (index < 0 || cursor.isNull(index)) {
					continue;
				}
				field.setAccessible(true);
				Class<?> type = field.getType();
				if (type == int.class || type == Integer.class) {
					field.set(model, cursor.getInt(index));
				} else if (type == long.class || type == Long.class) {
					field.set(model, cursor.getLong(index));
				} else if (type == short.class || type == Short.class) {
					field.set(model, cursor.getShort(index));
				} else if (type == double.class || type == Double.class) {
					field.set(model, cursor.getDouble(index));
				} else if (type == float.class || type == Float.class) {
					field.set(model, cursor.getFloat(index));
				} else if (type == boolean.class || type == Boolean.class) {
					field.set(model, cursor.getInt(index) != 0);
				} else {
					field.set(model, cursor.getString(index));
				}
			}
			return model;
		} catch (InstantiationException e) {
			throw new RuntimeException(e);
		} catch (IllegalAccessException e) {
			throw new RuntimeException(e);
		}
	}
}
