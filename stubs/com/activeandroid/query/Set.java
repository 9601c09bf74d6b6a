// Replacement for the ActiveAndroid ORM: the SET and optional WHERE of an UPDATE query.
package com.activeandroid.query;

import com.activeandroid.ActiveAndroid;
import com.activeandroid.Model;

public final class Set {
	private final Class<? extends Model> type;
	private final String set;
	private final Object[] setArgs;
	private String where;
	private Object[] whereArgs = {};

	Set(Class<? extends Model> type, String set, Object[] setArgs) {
		this.type = type;
		this.set = set;
		this.setArgs = setArgs;
	}

	public Set where(String clause, Object... args) {
		where = clause;
		whereArgs = args;
		return this;
	}

	/** Without a where clause every row is updated. Set-args are bound before where-args. */
	public void execute() {
		Object[] args = new Object[setArgs.length + whereArgs.length];
		System.arraycopy(setArgs, 0, args, 0, setArgs.length);
		System.arraycopy(whereArgs, 0, args, setArgs.length, whereArgs.length);
		ActiveAndroid.getDatabase(type).execSQL("UPDATE " + Model.getTableName(type) + " SET " + set
				+ (where == null ? "" : " WHERE " + where), From.strings(args));
	}
}
