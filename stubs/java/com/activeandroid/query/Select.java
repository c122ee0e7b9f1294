/*
 * Replacement for ActiveAndroid's query.Select (the ActiveAndroid ORM is not served on Maven Central):
 * new Select().from(X.class).where(clause, args...).execute() or .executeSingle().
 */
package com.activeandroid.query;

import com.activeandroid.Model;

public final class Select {
	public <T extends Model> From<T> from(Class<T> table) {
		return new From<T>(table, false);
	}
}
