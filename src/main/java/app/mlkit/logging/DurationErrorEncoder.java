package app.mlkit.logging;

/**
 * Field numbers: errorCode 1, durationMs 2.
 */
final class DurationErrorEncoder implements p7.d_2 {

  static final DurationErrorEncoder instance = new DurationErrorEncoder();

  // Builds the field descriptors with their proto field numbers.
  static {
    // Keep these numbers stable so encoded data stays readable.
    p7.c_2.b_2 errorCodeField = p7.c_2.a("errorCode");
    ConfiguredBuilder errorCodeTag = new ConfiguredBuilder();
    errorCodeTag.setCount(1);
    errorCodeField.b(errorCodeTag.build()).a();
    p7.c_2.b_2 durationMsField = p7.c_2.a("durationMs");
    ConfiguredBuilder durationMsTag = new ConfiguredBuilder();
    durationMsTag.setCount(2);
    durationMsField.b(durationMsTag.build()).a();
  }

  private DurationErrorEncoder() {}

  @Override
  public final void a(Object obj, Object obj2) {
    l.d_2.a(obj);
    p7.e_2 context = (p7.e_2) obj2;
    // Always throws after the argument check.
    throw null;
  }
}
