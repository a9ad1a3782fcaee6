/*
 * Singleton transformer whose apply hands back its argument as a byte array, narrowing only its
 * static type.
 */
package app.mlkit.logging;

final class ByteArrayTransformer implements t2.g_2 {

  static final ByteArrayTransformer instance = new ByteArrayTransformer();

  private ByteArrayTransformer() {}

  @Override
  public final Object apply(Object byteArrayFromObject) {
    // The cast copies nothing; a non-byte[] argument throws ClassCastException, and null passes
    // through.
    return (byte[]) byteArrayFromObject;
  }
}
