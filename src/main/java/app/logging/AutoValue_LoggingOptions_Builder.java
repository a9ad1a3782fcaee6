/*
 * With only a private constructor, no instance can be made outside this class.
 */
package app.logging;

/**
 * Type of the last parameter of MlKitLoggingOptions' constructor, which does not read it.
 */
final class AutoValue_LoggingOptions_Builder {
    private AutoValue_LoggingOptions_Builder() {
    }
}
