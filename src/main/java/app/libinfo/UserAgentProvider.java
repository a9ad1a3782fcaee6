/*
 * Implementations return the whole user-agent text as one string.
 */
package app.libinfo;

/**
 * Gives the user agent made of the registered libraries' names and versions.
 */
public interface UserAgentProvider {
    String getUserAgent();
}
