package app.mlkit.logging;

/**
 * Field numbers: errorCode 1, imageInfo 2, isColdCall 3, options 4.
 */
final class ImageDetectionErrorEncoder implements p7.d_2 {

  static final ImageDetectionErrorEncoder instance = new ImageDetectionErrorEncoder();

  // Builds the field descriptors with their proto field numbers.
  static {
    // Each field gets a distinct number; reusing or renumbering one changes the encoded layout for
    // readers.
    p7.c_2.b_2 errorCodeField = p7.c_2.a("errorCode");
    ConfiguredBuilder errorCodeTag = new ConfiguredBuilder();
    errorCodeTag.setCount(1);
    errorCodeField.b(errorCodeTag.build()).a();
    p7.c_2.b_2 imageInfoField = p7.c_2.a("imageInfo");
    ConfiguredBuilder imageInfoTag = new ConfiguredBuilder();
    imageInfoTag.setCount(2);
    imageInfoField.b(imageInfoTag.build()).a();
    p7.c_2.b_2 isColdCallField = p7.c_2.a("isColdCall");
    ConfiguredBuilder isColdCallTag = new ConfiguredBuilder();
    isColdCallTag.setCount(3);
    isColdCallField.b(isColdCallTag.build()).a();
    p7.c_2.b_2 optionsField = p7.c_2.a("options");
    ConfiguredBuilder optionsTag = new ConfiguredBuilder();
    optionsTag.setCount(4);
    optionsField.b(optionsTag.build()).a();
  }

  private ImageDetectionErrorEncoder() {}

  @Override
  public final void a(Object obj, Object obj2) {
    l.d_2.a(obj);
    p7.e_2 context = (p7.e_2) obj2;
    // The null check on obj runs first; the method then always ends by throwing, so nothing is
    // written.
    throw null;
  }
}
