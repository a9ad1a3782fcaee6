/*
 * Callback for a migration step. A connection that wraps a SupportSQLiteDatabase is unwrapped and
 * handed to handleDatabase.
 */
package app.db.migration;

import runtime.ParamChecks;

import androidx.sqlite.db.SupportSQLiteDatabase;

public interface Migration {
    default void handleConnection(sqlite.SqlConnection connection) {
        ParamChecks.requireParam(connection, "connection");
        // Other connection types are skipped without error, whereas BaseMigration throws for them.
        if (!(connection instanceof driver.WrappedConnection)) {
            return;
        }
        handleDatabase(((driver.WrappedConnection) connection).getDatabase());
    }

    void handleDatabase(SupportSQLiteDatabase db);
}
