// Stand-in for the SQLCipher class of the same name: an unchecked database error, wrapping the
// android.database.sqlite error underneath (see SQLiteDatabase).
package net.sqlcipher.database;

public class SQLiteException extends RuntimeException {

	public SQLiteException(String message) {
		super(message);
	}

	/** Wraps an android error; a "not a database" error gets the message SQLCipher gives it. */
	static SQLiteException wrap(android.database.sqlite.SQLiteException e) {
		String message = e.getMessage();
		if (message != null && message.contains("not a database"))
			message = "file is encrypted or is not a database";
		SQLiteException wrapped = new SQLiteException(message);
		wrapped.initCause(e);
		return wrapped;
	}
}
