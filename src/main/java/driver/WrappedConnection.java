/*
 * Adapts an already open SupportSQLiteDatabase to SqlConnection and returns it unchanged from
 * getDatabase; this class never opens or closes the database itself.
 */
package driver;

import androidx.sqlite.db.SupportSQLiteDatabase;

import sqlite.SqlConnection;

/**
 * Connection that wraps an open SupportSQLiteDatabase.
 */
public class WrappedConnection implements SqlConnection {
    private final SupportSQLiteDatabase database;

    public WrappedConnection(SupportSQLiteDatabase database) {
        this.database = database;
    }

    public SupportSQLiteDatabase getDatabase() {
        return this.database;
    }
}
