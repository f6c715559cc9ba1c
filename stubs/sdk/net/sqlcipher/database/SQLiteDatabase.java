// Stand-in for the SQLCipher class of the same name, over android.database.sqlite (the SQLCipher
// native library does not load on a plain JVM). The database is not encrypted.
package net.sqlcipher.database;

import android.content.Context;
import android.database.Cursor;

public class SQLiteDatabase {

	/** Accepted for the constructor's sake; cursors always come from android.database.sqlite. */
	public interface CursorFactory {
	}

	private final android.database.sqlite.SQLiteDatabase db;

	SQLiteDatabase(android.database.sqlite.SQLiteDatabase db) {
		this.db = db;
	}

	/** No native library to load. */
	public static void loadLibs(Context context) {
	}

	public void execSQL(String sql) {
		try {
			db.execSQL(sql);
		} catch (android.database.sqlite.SQLiteException e) {
			throw SQLiteException.wrap(e);
		}
	}

	public Cursor rawQuery(String sql, String[] selectionArgs) {
		try {
			return db.rawQuery(sql, selectionArgs);
		} catch (android.database.sqlite.SQLiteException e) {
			throw SQLiteException.wrap(e);
		}
	}
}
