/*
 * Public abstract extension point over FileNameUtils that adds no members of its own.
 */
package app.io;

public abstract class BaseFileHandler extends FileNameUtils {
}
