/*
 * Rejects a map entry whose key or value is null, putting the other half of the entry into the
 * NullPointerException message.
 */
package app.mlkit.logging;

abstract class EntryPreconditions {

  static void checkEntry(Object key, Object value) {
    // The key is checked first, so an entry with both halves null reports a null key.
    if (key == null) {
      throw new NullPointerException("null key in entry: null=" + value);
    } else if (value == null) {
      throw new NullPointerException(
          "null value in entry: " + key + "=null");
    }
  }
}
