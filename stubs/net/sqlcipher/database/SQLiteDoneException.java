// Stand-in for SQLCipher's net.sqlcipher.database.SQLiteDoneException (native library, not loadable here):
// thrown by the stand-in SQLiteDatabase when android.database.sqlite raises its own SQLiteDoneException.
package net.sqlcipher.database;

public class SQLiteDoneException extends SQLiteException {
    public SQLiteDoneException(String error) {
        super(error);
    }
}
