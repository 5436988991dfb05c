// Stand-in for SQLCipher's net.sqlcipher.database.SQLiteDatabaseCorruptException (native library, not loadable here):
// thrown by the stand-in SQLiteDatabase when android.database.sqlite raises its own SQLiteDatabaseCorruptException.
package net.sqlcipher.database;

public class SQLiteDatabaseCorruptException extends SQLiteException {
    public SQLiteDatabaseCorruptException(String error) {
        super(error);
    }
}
