package app.mlkit.logging;

/**
 * Field numbers: inferenceCommonLogEvent 1, imageInfo 2.
 */
final class ImageLogEventEncoder implements p7.d_2 {

  static final ImageLogEventEncoder instance = new ImageLogEventEncoder();

  // Builds the field descriptors with their proto field numbers.
  static {
    // imageInfo is number 2 here, but number 3 in the encoders that also carry options.
    p7.c_2.b_2 inferenceCommonLogEventField = p7.c_2.a("inferenceCommonLogEvent");
    ConfiguredBuilder inferenceCommonLogEventTag = new ConfiguredBuilder();
    inferenceCommonLogEventTag.setCount(1);
    inferenceCommonLogEventField.b(inferenceCommonLogEventTag.build()).a();
    p7.c_2.b_2 imageInfoField = p7.c_2.a("imageInfo");
    ConfiguredBuilder imageInfoTag = new ConfiguredBuilder();
    imageInfoTag.setCount(2);
    imageInfoField.b(imageInfoTag.build()).a();
  }

  private ImageLogEventEncoder() {}

  @Override
  public final void a(Object obj, Object obj2) {
    l.d_2.a(obj);
    p7.e_2 context = (p7.e_2) obj2;
    // Always throws after the argument check.
    throw null;
  }
}
