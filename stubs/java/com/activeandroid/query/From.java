/*
 * Replacement for ActiveAndroid's query.From (the ActiveAndroid ORM is not served on Maven Central):
 * the from(..).where(..).execute()/executeSingle() part of Select and Delete.
 */
package com.activeandroid.query;

import com.activeandroid.Model;
import com.activeandroid.TableInfo;

import java.util.ArrayList;
import java.util.List;

public final class From<T extends Model> {
	private final Class<T> type;
	private final boolean delete;
	private String where;
	private Object[] args;

	From(Class<T> type, boolean delete) {
		this.type = type;
		this.delete = delete;
	}

	public From<T> where(String clause, Object... args) {
		this.where = clause;
		this.args = args;
		return this;
	}

	public List<T> execute() {
		if (delete) {
			TableInfo.of(type).delete(where, args);
			// An empty list here, while ActiveAndroid returns null after a delete.
			return new ArrayList<T>();
		}
		return TableInfo.of(type).select(where, args, false);
	}

	public T executeSingle() {
		List<T> list = TableInfo.of(type).select(where, args, true);
		return list.isEmpty() ? null : list.get(0);
	}
}
