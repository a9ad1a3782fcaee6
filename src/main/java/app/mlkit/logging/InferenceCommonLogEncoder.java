package app.mlkit.logging;

/**
 * Field numbers: inferenceCommonLogEvent 1, options 2, imageInfo 3.
 */
final class InferenceCommonLogEncoder implements p7.d_2 {

  static final InferenceCommonLogEncoder instance = new InferenceCommonLogEncoder();

  // Builds the field descriptors with their proto field numbers.
  static {
    // Numbers must stay unique within this message; changing one alters the encoded output.
    p7.c_2.b_2 inferenceCommonLogEventField = p7.c_2.a("inferenceCommonLogEvent");
    ConfiguredBuilder inferenceCommonLogEventTag = new ConfiguredBuilder();
    inferenceCommonLogEventTag.setCount(1);
    inferenceCommonLogEventField.b(inferenceCommonLogEventTag.build()).a();
    p7.c_2.b_2 optionsField = p7.c_2.a("options");
    ConfiguredBuilder optionsTag = new ConfiguredBuilder();
    optionsTag.setCount(2);
    optionsField.b(optionsTag.build()).a();
    p7.c_2.b_2 imageInfoField = p7.c_2.a("imageInfo");
    ConfiguredBuilder imageInfoTag = new ConfiguredBuilder();
    imageInfoTag.setCount(3);
    imageInfoField.b(imageInfoTag.build()).a();
  }

  private InferenceCommonLogEncoder() {}

  @Override
  public final void a(Object obj, Object obj2) {
    l.d_2.a(obj);
    p7.e_2 context = (p7.e_2) obj2;
    // Always throws after the argument check, so no field is encoded here.
    throw null;
  }
}
