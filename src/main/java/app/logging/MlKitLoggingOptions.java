/*
 * Immutable value object holding three logging settings: a library name, a Firelog on/off flag and
 * a Firelog event type. It exposes them through the LoggingOptions getters and bases equality,
 * hashing and its string form on those three values. The builder passed to the constructor is not
 * read.
 */
package app.logging;

final class MlKitLoggingOptions extends LoggingOptions {

    private final int firelogEventType;
    private final String libraryName;
    private final boolean enableFirelog;

    MlKitLoggingOptions(String libraryName, boolean enableFirelog, int firelogEventType, AutoValue_LoggingOptions_Builder builder) {
        this.libraryName = libraryName;
        this.enableFirelog = enableFirelog;
        this.firelogEventType = firelogEventType;
    }

    @Override // app.logging.LoggingOptions
    public final int getFirelogEventType() {
        return this.firelogEventType;
    }

    @Override // app.logging.LoggingOptions
    public final String getLibraryName() {
        return this.libraryName;
    }

    @Override // app.logging.LoggingOptions
    public final boolean isEnableFirelog() {
        return this.enableFirelog;
    }

    @Override
    public final boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }
        if (obj instanceof LoggingOptions) {
            LoggingOptions loggingOptions = (LoggingOptions) obj;
            // Matches any LoggingOptions through its getters, not only this class. libraryName
            // must be non-null, or this call throws.
            if (this.libraryName.equals(loggingOptions.getLibraryName()) && this.enableFirelog == loggingOptions.isEnableFirelog() && this.firelogEventType == loggingOptions.getFirelogEventType()) {
                return true;
            }
        }
        return false;
    }

    @Override
    public final int hashCode() {
        // Uses the 1000003 multiply-xor mix over name, flag and type. The flag contributes 1231
        // for true and 1237 for false, the same values Boolean.hashCode uses.
        return ((((this.libraryName.hashCode() ^ 1000003) * 1000003) ^ (true != this.enableFirelog ? 1237 : 1231)) * 1000003) ^ this.firelogEventType;
    }

    @Override
    public final String toString() {
        return "MLKitLoggingOptions{libraryName=" + this.libraryName + ", enableFirelog=" + this.enableFirelog + ", firelogEventType=" + this.firelogEventType + "}";
    }
}
