/*
 * Builds a user-agent string of space-separated name/version pairs. The injected LibraryVersion
 * set is formatted once at construction, and each getUserAgent call appends the registry's
 * entries, formatted afresh.
 */
package app.libinfo;

import java.util.Iterator;
import java.util.Set;

import k7.q_2;

public class LibraryUserAgent implements UserAgentProvider {

  private final String userAgent;
  private final ComponentRegistry componentRegistry;

  LibraryUserAgent(Set<LibraryVersion> libraries, ComponentRegistry componentRegistry) {
    this.userAgent = formatLibraries(libraries);
    this.componentRegistry = componentRegistry;
  }

  /**
   * Declares a UserAgentProvider component that depends on the LibraryVersion set, fetched via c,
   * and pairs it with the registry singleton.
   */
  public static k7.c_2<UserAgentProvider> component() {
    return k7.c_2.c(UserAgentProvider.class)
        .b(q_2.m(LibraryVersion.class))
        .f(c -> new LibraryUserAgent(c.g(LibraryVersion.class), ComponentRegistry.getInstance()))
        .d();
  }

  private static String formatLibraries(Set<LibraryVersion> libraries) {
    StringBuilder userAgentBuilder = new StringBuilder();
    Iterator<LibraryVersion> libraryIterator = libraries.iterator();
    while (libraryIterator.hasNext()) {
      LibraryVersion library = libraryIterator.next();
      userAgentBuilder.append(library.getLibraryName());
      userAgentBuilder.append('/');
      userAgentBuilder.append(library.getVersion());
      // A space goes only between entries, so entries a/1 and b/2 give "a/1 b/2" with no trailing
      // space; an empty set gives an empty string.
      if (libraryIterator.hasNext()) {
        userAgentBuilder.append(' ');
      }
    }

    return userAgentBuilder.toString();
  }

  public String getUserAgent() {
    // With an empty registry the cached string is returned as is; otherwise a single space joins
    // the two parts.
    if (componentRegistry.getComponents().isEmpty()) {
      return userAgent;
    } else {
      return userAgent + " " + formatLibraries(componentRegistry.getComponents());
    }
  }
}
