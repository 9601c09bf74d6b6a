// Replacement for the ActiveAndroid ORM: base of the table classes, fields stored by reflection.
package com.activeandroid;

import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.SQLException;
import android.database.sqlite.SQLiteStatement;
import android.text.format.Time;
import android.util.Log;
import android.util.LruCache;

import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public abstract class Model {
	private static final Map<Class<?>, Info> infos = new ConcurrentHashMap<>();
	/** Same (table, Id) gives the same instance, as in ActiveAndroid (1024 entries). */
	private static final LruCache<String, Model> cache = new LruCache<>(1024);

	private Long mId;

	public Model() {}

	public final Long getId() {
		return mId;
	}

	/**
	 * Inserts when there is no Id yet (a failed insert leaves Id -1), else updates every column of
	 * the row with this Id.
	 */
	public final void save() {
		// Unlike ActiveAndroid, neither save nor delete here notifies content observers of the
		// changed row.
		Info info = info(getClass());
		Object[] values = new Object[info.fields.size() + 1];
		for (int i = 0; i < info.fields.size(); i++) values[i] = toSql(get(info.fields.get(i)));
		if (mId == null) {
			SQLiteStatement statement = ActiveAndroid.getDatabase(getClass()).compileStatement(info.insertSql);
			try {
				for (int i = 0; i < info.fields.size(); i++) DatabaseUtils.bindObjectToProgram(statement, i + 1, values[i]);
				mId = statement.executeInsert();
				cache.put(info.table + "@" + mId, this);
			} catch (SQLException e) {
				Log.e("ActiveAndroid", "Error inserting into " + info.table, e);
				mId = -1L;
			} finally {
				statement.close();
			}
		} else {
			values[info.fields.size()] = mId;
			ActiveAndroid.getDatabase(getClass()).execSQL(info.updateSql, values);
		}
	}

	public final void delete() {
		Info info = info(getClass());
		ActiveAndroid.getDatabase(getClass()).execSQL("DELETE FROM " + info.table + " WHERE Id=?", new Object[] { mId });
		cache.remove(info.table + "@" + mId);
	}

	@Override
	public boolean equals(Object obj) {
		if (obj instanceof Model && mId != null) {
			Model other = (Model) obj;
			return mId.equals(other.mId) && getTableName(getClass()).equals(getTableName(other.getClass()));
		}
		return this == obj;
	}

	@Override
	public int hashCode() {
		return mId == null ? super.hashCode() : 31 * mId.hashCode() + getTableName(getClass()).hashCode();
	}

	/** Internal: the table name from @Table. */
	public static String getTableName(Class<? extends Model> type) {
		return info(type).table;
	}

	/**
	 * Internal: turns the rows of a SELECT * into models, reusing cached instances and refreshing
	 * only their column fields.
	 */
	@SuppressWarnings("unchecked")
	public static <T extends Model> List<T> load(Class<? extends Model> type, Cursor cursor) {
		Info info = info(type);
		List<T> list = new ArrayList<>();
		int idIndex = cursor.getColumnIndex("Id");
		while (cursor.moveToNext()) {
			long id = cursor.getLong(idIndex);
			Model model = cache.get(info.table + "@" + id);
			if (model == null) {
				try {
					Constructor<? extends Model> constructor = type.getDeclaredConstructor();
					constructor.setAccessible(true);
					model = constructor.newInstance();
				} catch (ReflectiveOperationException e) {
					throw new RuntimeException(e);
				}
				model.mId = id;
				cache.put(info.table + "@" + id, model);
			}
			model.read(info, cursor);
			list.add((T) model);
		}
		return list;
	}

	static String createSql(Class<? extends Model> type) {
		Info info = info(type);
		StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS ").append(info.table)
				.append(" (Id INTEGER PRIMARY KEY AUTOINCREMENT");
		for (Field field : info.fields) {
			Column column = field.getAnnotation(Column.class);
			Class<?> t = field.getType();
			// Every type but String, float and double gets INTEGER, byte[] included, where
			// ActiveAndroid maps byte[] to BLOB and adds a REFERENCES clause for Model fields.
			sql.append(", ").append(column.name()).append(t == String.class ? " TEXT"
					: t == double.class || t == Double.class || t == float.class || t == Float.class ? " REAL" : " INTEGER");
			// ActiveAndroid follows NOT NULL with ON CONFLICT and the column's onNullConflict;
			// this stub leaves that out, so SQLite's default ABORT applies.
			if (column.notNull()) sql.append(" NOT NULL");
			if (column.unique()) sql.append(" UNIQUE ON CONFLICT ").append(column.onUniqueConflict().name());
		}
		return sql.append(")").toString();
	}

	static void clearCache() {
		cache.evictAll();
	}

	private void read(Info info, Cursor cursor) {
		for (Field field : info.fields) {
			int i = cursor.getColumnIndex(field.getAnnotation(Column.class).name());
			Class<?> t = field.getType();
			if (cursor.isNull(i)) {
				if (!t.isPrimitive()) set(field, null);
			} else if (t == String.class) {
				set(field, cursor.getString(i));
			} else if (t == int.class || t == Integer.class) {
				set(field, cursor.getInt(i));
			} else if (t == long.class || t == Long.class) {
				set(field, cursor.getLong(i));
			} else if (t == boolean.class || t == Boolean.class) {
				set(field, cursor.getInt(i) != 0);
			} else if (t == double.class || t == Double.class) {
				set(field, cursor.getDouble(i));
			} else if (t == float.class || t == Float.class) {
				set(field, cursor.getFloat(i));
			} else {
				// Every other field type is read back as a Time from its stored millis;
				// ActiveAndroid has its own cases for Model, enum and byte[] fields.
				Time time = new Time();
				time.set(cursor.getLong(i));
				set(field, time);
			}
		}
	}

	/** Booleans become 1/0 and Time its millis; other values are bound as they are. */
	private static Object toSql(Object value) {
		if (value instanceof Boolean) return (Boolean) value ? 1 : 0;
		if (value instanceof Time) return ((Time) value).toMillis(false);
		return value;
	}

	private Object get(Field field) {
		try {
			return field.get(this);
		} catch (IllegalAccessException e) {
			throw new RuntimeException(e);
		}
	}

	private void set(Field field, Object value) {
		try {
			field.set(this, value);
		} catch (IllegalAccessException e) {
			throw new RuntimeException(e);
		}
	}

	private static Info info(Class<?> type) {
		return infos.computeIfAbsent(type, Info::new);
	}

	/** Table name, @Column fields (own and inherited, private and static too) and the save SQL. */
	private static final class Info {
		final String table;
		final List<Field> fields = new ArrayList<>();
		final String insertSql;
		final String updateSql;

		Info(Class<?> type) {
			table = type.getAnnotation(Table.class).name();
			for (Class<?> c = type; c != Model.class; c = c.getSuperclass()) {
				for (Field field : c.getDeclaredFields()) {
					if (field.isAnnotationPresent(Column.class)) {
						field.setAccessible(true);
						fields.add(field);
					}
				}
			}
			StringBuilder names = new StringBuilder();
			StringBuilder marks = new StringBuilder();
			StringBuilder sets = new StringBuilder();
			for (Field field : fields) {
				String name = field.getAnnotation(Column.class).name();
				String comma = names.length() == 0 ? "" : ",";
				names.append(comma).append(name);
				marks.append(comma).append("?");
				sets.append(comma).append(name).append("=?");
			}
			insertSql = "INSERT INTO " + table + " (" + names + ") VALUES (" + marks + ")";
			updateSql = "UPDATE " + table + " SET " + sets + " WHERE Id=?";
		}
	}
}
