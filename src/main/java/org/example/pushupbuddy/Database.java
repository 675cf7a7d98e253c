package org.example.pushupbuddy;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

/**
 * The workout database. Each instance opens its own connection, so close it when done.
 */
public class Database {

	SQLiteDatabase database;

	public Database (Context context) {
		database = context.openOrCreateDatabase ("workouts.db", Context.MODE_PRIVATE, null);
		// data holds Workout.serialize (); the other columns are its totals for listing
		database.execSQL ("CREATE TABLE IF NOT EXISTS workouts ("
			+ "_id INTEGER PRIMARY KEY, created_at INTEGER, pushup_count INTEGER,"
			+ " set_count INTEGER, time_elapsed INTEGER, data TEXT)"
		);
	}

	void exec (String sql) {
		database.execSQL (sql);
	}

	void exec (String sql, Object [] bindArgs) {
		database.execSQL (sql, bindArgs);
	}

	Cursor query (String sql) {
		return database.rawQuery (sql, null);
	}

	void beginTransaction () {
		database.beginTransaction ();
	}

	void setTransactionSuccessful () {
		database.setTransactionSuccessful ();
	}

	void endTransaction () {
		database.endTransaction ();
	}

	void close () {
		database.close ();
	}
}
