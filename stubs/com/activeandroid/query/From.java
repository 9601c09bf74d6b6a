// Replacement for the ActiveAndroid ORM: the table, WHERE and ORDER BY of a SELECT or DELETE.
package com.activeandroid.query;

import android.database.Cursor;

import com.activeandroid.ActiveAndroid;
import com.activeandroid.Model;

import java.util.List;

public final class From {
	private final Class<? extends Model> type;
	private final boolean delete;
	private String where;
	private Object[] args = {};
	private String orderBy;

	From(Class<? extends Model> type, boolean delete) {
		this.type = type;
		this.delete = delete;
	}

	public From where(String clause, Object... args) {
		where = clause;
		this.args = args;
		return this;
	}

	public From orderBy(String orderBy) {
		this.orderBy = orderBy;
		return this;
	}

	/** The matching rows; for a Delete it deletes them and returns null, as ActiveAndroid does. */
	public <T extends Model> List<T> execute() {
		if (delete) {
			ActiveAndroid.getDatabase(type).execSQL(sql("DELETE FROM ", ""), strings(args));
			return null;
		}
		return query("");
	}

	/** The first matching row, or null. */
	public <T extends Model> T executeSingle() {
		List<T> list = query(" LIMIT 1");
		return list.isEmpty() ? null : list.get(0);
	}

	private <T extends Model> List<T> query(String limit) {
		Cursor cursor = ActiveAndroid.getDatabase(type).rawQuery(sql("SELECT * FROM ", limit), strings(args));
		try {
			return Model.load(type, cursor);
		} finally {
			cursor.close();
		}
	}

	private String sql(String head, String tail) {
		return head + Model.getTableName(type) + (where == null ? "" : " WHERE " + where)
				+ (orderBy == null ? "" : " ORDER BY " + orderBy) + tail;
	}

	/** Arguments as strings, booleans as 1/0 (a null argument throws, as in ActiveAndroid). */
	static String[] strings(Object[] args) {
		String[] strings = new String[args.length];
		for (int i = 0; i < args.length; i++) {
			strings[i] = args[i] instanceof Boolean ? ((Boolean) args[i] ? "1" : "0") : args[i].toString();
		}
		return strings;
	}
}
