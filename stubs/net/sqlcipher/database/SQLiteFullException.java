// Stand-in for SQLCipher's net.sqlcipher.database.SQLiteFullException (native library, not loadable here):
// thrown by the stand-in SQLiteDatabase when android.database.sqlite raises its own SQLiteFullException.
package net.sqlcipher.database;

public class SQLiteFullException extends SQLiteException {
    public SQLiteFullException(String error) {
        super(error);
    }
}
