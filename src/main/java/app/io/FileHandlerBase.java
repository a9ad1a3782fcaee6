/*
 * Package-private abstract layer over FileSupportRoot that adds no members.
 */
package app.io;

abstract class FileHandlerBase extends FileSupportRoot {
}
