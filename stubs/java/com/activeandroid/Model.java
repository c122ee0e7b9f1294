/*
 * Replacement for ActiveAndroid's Model (the ActiveAndroid ORM is not served on Maven Central).
 * A row of the table named by the subclass's @Table: save() inserts or updates by id, delete() removes it.
 */
package com.activeandroid;

public abstract class Model {
	Long mId;

	public final Long save() {
		TableInfo info = TableInfo.of(getClass());
		if (mId == null) {
			long id = info.insert(this);
			if (id > 0) {
				mId = id;
			}
			return id;
		}
		info.update(this);
		return mId;
	}

	public final void delete() {
		if (mId != null) {
			TableInfo.of(getClass()).delete("Id = ?", new Object[] { mId });
			mId = null;
		}
	}
}
