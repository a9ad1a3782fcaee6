/*
 * Reports the Kotlin runtime version string, or null when Kotlin is absent.
 */
package app.libinfo;

public abstract class AppVersionReader {

  public static String readVersion() {
    try {
      return kotlin.KotlinVersion.CURRENT.toString();
    } catch (NoClassDefFoundError e) {
      return null;
    }
  }
}
