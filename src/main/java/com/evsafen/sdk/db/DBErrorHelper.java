/*
 * Maps a SQLCipher exception to one of the SQLite result codes in DBErrorCode by testing its type
 * in turn, with OTHER_ERROR for anything else; getSQLErrorCode returns the same code as a decimal
 * string.
 */
package com.evsafen.sdk.db;

import net.sqlcipher.database.SQLiteAbortException;
import net.sqlcipher.database.SQLiteConstraintException;
import net.sqlcipher.database.SQLiteDatabaseCorruptException;
import net.sqlcipher.database.SQLiteDiskIOException;
import net.sqlcipher.database.SQLiteDoneException;
import net.sqlcipher.database.SQLiteFullException;
import net.sqlcipher.database.SQLiteMisuseException;

public class DBErrorHelper {
	/**
	 * The first matching instanceof wins; a null argument fails every check and yields
	 * OTHER_ERROR.
	 */
	public static int getErrorCode(Exception e) {
		if (e instanceof SQLiteAbortException)
			return DBErrorCode.SQLITE_ABORT;
		if (e instanceof SQLiteDiskIOException)
			return DBErrorCode.SQLITE_IOERR;
		if (e instanceof SQLiteFullException)
			return DBErrorCode.SQLITE_FULL;
		if (e instanceof SQLiteDatabaseCorruptException)
			return DBErrorCode.SQLITE_CORRUPT;
		if (e instanceof SQLiteConstraintException)
			return DBErrorCode.SQLITE_CONSTRAINT;
		if (e instanceof SQLiteMisuseException)
			return DBErrorCode.SQLITE_MISUSE;
		if (e instanceof SQLiteDoneException)
			return DBErrorCode.SQLITE_DONE;
        if (e instanceof IllegalStateException){

        }
		return DBErrorCode.OTHER_ERROR;
	}
	
	public static String getSQLErrorCode(Exception e) {
		// For example, a SQLiteFullException gives "13".
		return String.valueOf(getErrorCode(e));
	}
}
