package net.sqlcipher.database;

/**
 * Stand-in for SQLCipher's SQLiteException: what SQLiteOpenHelper throws when the database can't be
 * opened.
 */
public class SQLiteException extends android.database.SQLException {

    public SQLiteException(String message, Throwable cause) {
        super(message, cause);
    }
}
