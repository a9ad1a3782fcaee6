/*
 * Gets a file's extension from its name.
 */
package app.io;

import java.io.File;

import runtime.ParamChecks;
import text.StringExtensions;

abstract class FileNameUtils extends FileSupport {
    public static String getFileExtension(File file) {
        ParamChecks.requireParam(file, "<this>");
        String name = file.getName();
        ParamChecks.requireValue(name, "getName(...)");
        // Takes the part of the name after its last '.', with "" as the value for a name that has
        // no dot; for "a.tar.gz" the result is "gz".
        return StringExtensions.substringAfterLast(name, '.', "");
    }
}
