// Stand-in for SQLCipher's net.sqlcipher.database.SQLiteException (native library, not loadable here):
// thrown by the stand-in SQLiteDatabase when android.database.sqlite raises its own SQLiteException.
package net.sqlcipher.database;

public class SQLiteException extends android.database.SQLException {
    public SQLiteException(String error) {
        super(error);
    }
}
