/*
 * Read-only settings; an implementation supplies the name, the on/off switch and the event type.
 */
package app.logging;

/**
 * Options of a library's event logging: its name, whether logging is on and the event type.
 */
public abstract class LoggingOptions {
    public abstract int getFirelogEventType();

    public abstract String getLibraryName();

    public abstract boolean isEnableFirelog();
}
