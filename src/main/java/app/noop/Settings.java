package app.noop;

/**
 * Settings given to NoopCloseable.getInstance, which ignores them.
 */
public interface Settings {
}
