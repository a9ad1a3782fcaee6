/*
 * On every get, the held t2.i_2 has its a method called with "FIREBASE_ML_SDK", byte[].class,
 * t2.c_2.b("proto") and the shared ByteArrayTransformer, and that result is returned.
 */
package app.mlkit.logging;

final class TransportFactoryProvider implements w7.b_2 {

  private final t2.i_2 transport;

  TransportFactoryProvider(t2.i_2 transport) {
    this.transport = transport;
  }

  @Override
  public final Object get() {
    return this.transport.a("FIREBASE_ML_SDK", byte[].class, t2.c_2.b("proto"), ByteArrayTransformer.instance);
  }
}
