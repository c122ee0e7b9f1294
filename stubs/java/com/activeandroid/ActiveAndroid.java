/*
 * Replacement for ActiveAndroid's ActiveAndroid class (the ActiveAndroid ORM is not served on Maven Central).
 * A small working ORM on android.database.sqlite: initialize opens one database file; the transaction
 * calls go to that database. Only the members the app calls.
 */
package com.activeandroid;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

public final class ActiveAndroid {
	private static SQLiteDatabase database;

	private ActiveAndroid() {
	}

	public static synchronized void initialize(Context context) {
		if (database != null && database.isOpen()) {
			database.close();
		}
		// The file name is fixed here, while ActiveAndroid reads the database name from the app
		// manifest.
		database = context.openOrCreateDatabase("ActiveAndroid.db", Context.MODE_PRIVATE, null);
		TableInfo.reset();
	}

	static synchronized SQLiteDatabase getDatabase() {
		if (database == null) {
			throw new IllegalStateException("ActiveAndroid.initialize was not called");
		}
		return database;
	}

	public static void beginTransaction() {
		getDatabase().beginTransaction();
	}

	public static void setTransactionSuccessful() {
		getDatabase().setTransactionSuccessful();
	}

	public static void endTransaction() {
		getDatabase().endTransaction();
	}
}
