/*
 * Wraps LibraryVersion values as components. One helper takes a fixed name and version. The other
 * computes the version from the Android Context when the component is built, using a
 * caller-supplied resolver.
 */
package app.libinfo;

import android.content.Context;

import k7.q_2;

public abstract class LibraryVersionComponents {

  public interface ContextValueResolver {
    String resolve(Object context);
  }

  public static k7.c_2<LibraryVersion> createLibraryComponent(
            String libraryName, String version) {
      return k7.c_2.l(
              LibraryVersion.create(libraryName, version), LibraryVersion.class);
  }

  /**
   * The version is resolved from the Context at build time, not when this component is declared.
   */
  public static k7.c_2<LibraryVersion> createVersionComponent(
              String libraryName, ContextValueResolver versionValueResolver) {
      return k7.c_2.m(LibraryVersion.class)
          .b(q_2.j(Context.class))
          .f(
              c ->
                  LibraryVersion.create(
                      libraryName, versionValueResolver.resolve(c.a(Context.class))))
          .d();
  }
}
