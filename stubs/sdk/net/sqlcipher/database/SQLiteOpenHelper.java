// Stand-in for the SQLCipher class of the same name, delegating to
// android.database.sqlite.SQLiteOpenHelper. The password is ignored: the file is plain SQLite.
package net.sqlcipher.database;

import android.content.Context;

public abstract class SQLiteOpenHelper {

	private final Delegate delegate;

	public SQLiteOpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory,
			int version) {
		delegate = new Delegate(context, name, version);
	}

	public abstract void onCreate(SQLiteDatabase db);

	public abstract void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion);

	public synchronized SQLiteDatabase getWritableDatabase(String password) {
		try {
			return new SQLiteDatabase(delegate.getWritableDatabase());
		} catch (android.database.sqlite.SQLiteException e) {
			throw SQLiteException.wrap(e);
		}
	}

	public synchronized SQLiteDatabase getReadableDatabase(String password) {
		try {
			return new SQLiteDatabase(delegate.getReadableDatabase());
		} catch (android.database.sqlite.SQLiteException e) {
			throw SQLiteException.wrap(e);
		}
	}

	public synchronized void close() {
		delegate.close();
	}

	/** Opens and versions the file; creation and upgrades go to the outer helper. */
	private final class Delegate extends android.database.sqlite.SQLiteOpenHelper {

		Delegate(Context context, String name, int version) {
			super(context, name, null, version);
		}

		@Override
		public void onCreate(android.database.sqlite.SQLiteDatabase db) {
			SQLiteOpenHelper.this.onCreate(new SQLiteDatabase(db));
		}

		@Override
		public void onUpgrade(android.database.sqlite.SQLiteDatabase db, int oldVersion, int newVersion) {
			SQLiteOpenHelper.this.onUpgrade(new SQLiteDatabase(db), oldVersion, newVersion);
		}
	}
}
