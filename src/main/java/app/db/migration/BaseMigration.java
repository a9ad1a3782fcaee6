/*
 * Holds a migration's start and end schema versions and passes a connection on to the migrate
 * method that takes a SupportSQLiteDatabase. A subclass must override one of the two entry points.
 * migrateConnection only unwraps driver.WrappedConnection instances, and the base migrate throws
 * NotImplementedError, so a subclass that overrides neither fails on every call.
 */
package app.db.migration;

import kotlin.NotImplementedError;

import runtime.ParamChecks;

import androidx.sqlite.db.SupportSQLiteDatabase;

public abstract class BaseMigration {
    public final int endVersion;
    public final int startVersion;

    public BaseMigration(int startVersion, int endVersion) {
        this.startVersion = startVersion;
        this.endVersion = endVersion;
    }

    public void migrateConnection(sqlite.SqlConnection connection) {
        ParamChecks.requireParam(connection, "connection");
        // Any other connection type has no SupportSQLiteDatabase to unwrap, so that case needs an
        // override of migrateConnection.
        if (!(connection instanceof driver.WrappedConnection)) {
            throw new NotImplementedError("Migration functionality with a provided SQLiteDriver requires overriding the migrate(SQLiteConnection) function.");
        }
        migrate(((driver.WrappedConnection) connection).getDatabase());
    }

    public void migrate(SupportSQLiteDatabase db) {
        ParamChecks.requireParam(db, "db");
        throw new NotImplementedError("Migration functionality with a SupportSQLiteDatabase (without a provided SQLiteDriver) requires overriding the migrate(SupportSQLiteDatabase) function.");
    }
}
