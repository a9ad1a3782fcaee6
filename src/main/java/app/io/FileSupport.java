package app.io;

/**
 * Adds nothing to FileHandlerBase; links FileNameUtils to the root of these file helpers.
 */
abstract class FileSupport extends FileHandlerBase {
}
