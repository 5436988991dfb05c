// Stand-in for SQLCipher's net.sqlcipher.database.SQLiteDiskIOException (native library, not loadable here):
// thrown by the stand-in SQLiteDatabase when android.database.sqlite raises its own SQLiteDiskIOException.
package net.sqlcipher.database;

public class SQLiteDiskIOException extends SQLiteException {
    public SQLiteDiskIOException(String error) {
        super(error);
    }
}
