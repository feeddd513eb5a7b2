/*
 * Static lookups of the signed-in user's fields; each one reads one column from the first row of
 * the user table.
 */
package com.nordavex.data;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

// Usuario identificado (tabla user de la base de datos de la app); null si no hay nadie
public class User {

	/**
	 * Each call opens a fresh helper and a readable database, then closes the cursor, the database
	 * and the helper before returning. The result is also null when no database is obtained. field
	 * goes into the SQL text as it is, so it must be a column name of user.
	 */
	private static String getField(Context context, String field) {
		String value = null;
		Database database = new Database(context, AppInfo.databaseName, null, AppInfo.database_version);
		SQLiteDatabase db = database.getReadableDatabase();
		if (db != null) {
			Cursor c = db.rawQuery("SELECT " + field + " FROM user", null);
			try {
				if (c.moveToFirst()) {
					value = c.getString(0);
				}
			} finally {
				c.close();
			}
			db.close();
		}
		database.close();
		return value;
	}

	public static String getUser_id(Context context) {
		return getField(context, "user_id");
	}

	public static String getAuth_token(Context context) {
		return getField(context, "auth_token");
	}

	public static String getEmail(Context context) {
		return getField(context, "email");
	}

	public static String getName(Context context) {
		return getField(context, "name");
	}

	public static String getSurname(Context context) {
		return getField(context, "surname");
	}

	public static String getQBEmail(Context context) {
		return getField(context, "qbemail");
	}
}
