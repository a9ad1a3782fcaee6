/*
 * Keeps one lazily created, process-wide registry of LibraryVersion entries. The registry is built
 * with double-checked locking on a volatile field, and callers read its set only through a
 * read-only view.
 */
package app.libinfo;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

public class ComponentRegistry {
  private static volatile ComponentRegistry instance;
  private final Set<LibraryVersion> components = new HashSet<>();

  public static ComponentRegistry getInstance() {
    ComponentRegistry result = instance;
    if (result == null) {
      synchronized (ComponentRegistry.class) {
        result = instance;
        if (result == null) {
          instance = result = new ComponentRegistry();
        }
      }
    }
    return result;
  }

  ComponentRegistry() {}

  Set<LibraryVersion> getComponents() {
    synchronized (components) {
      // Returns a live read-only view, not a copy; the lock guards only the wrapping.
      return Collections.unmodifiableSet(components);
    }
  }
}
