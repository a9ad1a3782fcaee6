package app.mlkit.logging;

/**
 * Field numbers: errorCode 1, textDetectionOptions 2.
 */
final class TextDetectionEventEncoder implements p7.d_2 {

  static final TextDetectionEventEncoder instance = new TextDetectionEventEncoder();

  // Builds the field descriptors with their proto field numbers.
  static {
    // Keep these numbers unique and unchanged so the encoded layout stays the same.
    p7.c_2.b_2 errorCodeField = p7.c_2.a("errorCode");
    ConfiguredBuilder errorCodeTag = new ConfiguredBuilder();
    errorCodeTag.setCount(1);
    errorCodeField.b(errorCodeTag.build()).a();
    p7.c_2.b_2 textDetectionOptionsField = p7.c_2.a("textDetectionOptions");
    ConfiguredBuilder textDetectionOptionsTag = new ConfiguredBuilder();
    textDetectionOptionsTag.setCount(2);
    textDetectionOptionsField.b(textDetectionOptionsTag.build()).a();
  }

  private TextDetectionEventEncoder() {}

  @Override
  public final void a(Object obj, Object obj2) {
    l.d_2.a(obj);
    p7.e_2 context = (p7.e_2) obj2;
    // Always throws after the argument check.
    throw null;
  }
}
