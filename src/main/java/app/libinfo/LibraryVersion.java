/*
 * Pairs a library name with its version; create builds the concrete value inside this package.
 */
package app.libinfo;

/**
 * A library's name and version, as it appears in the user agent.
 */
public abstract class LibraryVersion {
    public abstract String getLibraryName();

    public abstract String getVersion();

    static LibraryVersion create(String libraryName, String version) {
        return new LibraryVersionImpl(libraryName, version);
    }
}
