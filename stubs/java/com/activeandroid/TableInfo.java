/*
 * Part of the replacement for the ActiveAndroid ORM (not served on Maven Central): the table of one
 * Model class, made from its @Table name and @Column fields (Id INTEGER PRIMARY KEY AUTOINCREMENT plus
 * one column per field) the first time the class is used. Where-clause arguments are bound as parameters.
 */
package com.activeandroid;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Unlike ActiveAndroid's TableInfo, which only holds a model's table name and column fields and
 * leaves the SQL to other classes, this one runs the SQL itself: it creates its table when a class
 * is first passed to of, and it does insert, update, delete and select. Values are converted
 * between Java fields and columns by reflection.
 */
public final class TableInfo {
	private static final Map<Class<?>, TableInfo> TABLES = new HashMap<>();

	private final Class<? extends Model> type;
	private final String name;
	private final List<Field> fields = new ArrayList<>();

	private TableInfo(Class<? extends Model> type) {
		this.type = type;
		this.name = type.getAnnotation(Table.class).name();
		StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS \"" + name
				+ "\" (Id INTEGER PRIMARY KEY AUTOINCREMENT");
		for (Field f : type.getDeclaredFields()) {
			Column c = f.getAnnotation(Column.class);
			if (c != null) {
				f.setAccessible(true);
				fields.add(f);
				sql.append(", \"").append(c.name()).append("\" ")
						.append(f.getType() == String.class ? "TEXT" : "INTEGER");
			}
		}
		ActiveAndroid.getDatabase().execSQL(sql.append(")").toString());
	}

	static synchronized void reset() {
		TABLES.clear();
	}

	public static synchronized TableInfo of(Class<? extends Model> type) {
		TableInfo info = TABLES.get(type);
		if (info == null) {
			info = new TableInfo(type);
			TABLES.put(type, info);
		}
		return info;
	}

	private static String[] bind(Object[] args) {
		String[] out = new String[args == null ? 0 : args.length];
		for (int i = 0; i < out.length; i++) {
			Object a = args[i];
			out[i] = a instanceof Boolean ? ((Boolean) a ? "1" : "0") : String.valueOf(a);
		}
		return out;
	}

	private ContentValues values(Model m) {
		ContentValues v = new ContentValues();
		try {
			for (Field f : fields) {
				String col = f.getAnnotation(Column.class).name();
				Class<?> t = f.getType();
				if (t == int.class) {
					v.put(col, f.getInt(m));
				} else if (t == long.class) {
					v.put(col, f.getLong(m));
				} else if (t == boolean.class) {
					v.put(col, f.getBoolean(m) ? 1 : 0);
				} else {
					Object o = f.get(m);
					v.put(col, o == null ? null : o.toString());
				}
			}
		} catch (IllegalAccessException e) {
			throw new RuntimeException(e);
		}
		return v;
	}

	long insert(Model m) {
		return ActiveAndroid.getDatabase().insert("\"" + name + "\"", null, values(m));
	}

	void update(Model m) {
		ActiveAndroid.getDatabase().update("\"" + name + "\"", values(m), "Id = ?", bind(new Object[] { m.mId }));
	}

	public void delete(String where, Object[] args) {
		ActiveAndroid.getDatabase().delete("\"" + name + "\"", where, bind(args));
	}

	public <T extends Model> List<T> select(String where, Object[] args, boolean single) {
		SQLiteDatabase db = ActiveAndroid.getDatabase();
		String sql = "SELECT * FROM \"" + name + "\"" + (where == null ? "" : " WHERE " + where)
				+ (single ? " LIMIT 1" : "");
		List<T> list = new ArrayList<>();
		try (Cursor c = db.rawQuery(sql, bind(args))) {
			while (c.moveToNext()) {
				@SuppressWarnings("unchecked")
				T m = (T) type.getDeclaredConstructor().newInstance();
				m.mId = c.getLong(c.getColumnIndexOrThrow("Id"));
				for (Field f : fields) {
					int i = c.getColumnIndexOrThrow(f.getAnnotation(Column.class).name());
					Class<?> t = f.getType();
					if (t == int.class) {
						f.setInt(m, c.getInt(i));
					} else if (t == long.class) {
						f.setLong(m, c.getLong(i));
					} else if (t == boolean.class) {
						f.setBoolean(m, c.getInt(i) != 0);
					} else {
						f.set(m, c.isNull(i) ? null : c.getString(i));
					}
				}
				list.add(m);
			}
		} catch (ReflectiveOperationException e) {
			throw new RuntimeException(e);
		}
		return list;
	}
}
