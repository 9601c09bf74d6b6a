// Replacement for the ActiveAndroid ORM: one SQLite database, tables made from the model annotations.
package com.activeandroid;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.HashSet;
import java.util.Set;

public final class ActiveAndroid {
	private static SQLiteOpenHelper helper;
	private static final Set<Class<?>> created = new HashSet<>();

	private ActiveAndroid() {}

	/**
	 * Opens the database "Application.db". A model's table is created (if missing) on the first
	 * use of its class, so no class list is needed. Calling it again starts afresh.
	 */
	public static synchronized void initialize(Context context) {
		if (helper != null) helper.close();
		helper = new SQLiteOpenHelper(context.getApplicationContext(), "Application.db", null, 1) {
			@Override
			public void onCreate(SQLiteDatabase db) {}

			@Override
			public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {}
		};
		created.clear();
		Model.clearCache();
	}

	/**
	 * Internal: the open database, with the table of this model class created if not there yet.
	 */
	public static synchronized SQLiteDatabase getDatabase(Class<? extends Model> type) {
		SQLiteDatabase db = helper.getWritableDatabase();
		if (created.add(type)) db.execSQL(Model.createSql(type));
		return db;
	}
}
