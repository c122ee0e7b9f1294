/*
 * Replacement for ActiveAndroid's query.Delete (the ActiveAndroid ORM is not served on Maven Central):
 * new Delete().from(X.class).where(clause, args...).execute().
 */
package com.activeandroid.query;

import com.activeandroid.Model;

public final class Delete {
	public <T extends Model> From<T> from(Class<T> table) {
		return new From<T>(table, true);
	}
}
