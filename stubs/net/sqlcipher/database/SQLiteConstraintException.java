// Stand-in for SQLCipher's net.sqlcipher.database.SQLiteConstraintException (native library, not loadable here):
// thrown by the stand-in SQLiteDatabase when android.database.sqlite raises its own SQLiteConstraintException.
package net.sqlcipher.database;

public class SQLiteConstraintException extends SQLiteException {
    public SQLiteConstraintException(String error) {
        super(error);
    }
}
