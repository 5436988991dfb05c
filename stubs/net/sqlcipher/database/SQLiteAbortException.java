// Stand-in for SQLCipher's net.sqlcipher.database.SQLiteAbortException (native library, not loadable here):
// thrown by the stand-in SQLiteDatabase when android.database.sqlite raises its own SQLiteAbortException.
package net.sqlcipher.database;

public class SQLiteAbortException extends SQLiteException {
    public SQLiteAbortException(String error) {
        super(error);
    }
}
