// Replacement for the ActiveAndroid ORM: start of a SELECT * query.
package com.activeandroid.query;

import com.activeandroid.Model;

public final class Select {
	public From from(Class<? extends Model> type) {
		return new From(type, false);
	}
}
