package sqlite;

/**
 * A connection to an SQLite database, as a migration receives it.
 */
public interface SqlConnection {
}
