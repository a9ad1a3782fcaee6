package app.io;

/**
 * Root of the file helpers; it has no members of its own.
 */
abstract class FileSupportRoot {
}
