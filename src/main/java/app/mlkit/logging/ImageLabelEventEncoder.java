package app.mlkit.logging;

/**
 * Field numbers: inferenceCommonLogEvent 1, options 2, imageInfo 3, labelCount 4,
 * highestConfidence 5.
 */
final class ImageLabelEventEncoder implements p7.d_2 {

  static final ImageLabelEventEncoder instance = new ImageLabelEventEncoder();

  // Builds the field descriptors with their proto field numbers.
  static {
    // The first three numbers match the other inference encoders; labelCount and highestConfidence
    // take 4 and 5 after them.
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
    p7.c_2.b_2 labelCountField = p7.c_2.a("labelCount");
    ConfiguredBuilder labelCountTag = new ConfiguredBuilder();
    labelCountTag.setCount(4);
    labelCountField.b(labelCountTag.build()).a();
    p7.c_2.b_2 highestConfidenceField = p7.c_2.a("highestConfidence");
    ConfiguredBuilder highestConfidenceTag = new ConfiguredBuilder();
    highestConfidenceTag.setCount(5);
    highestConfidenceField.b(highestConfidenceTag.build()).a();
  }

  private ImageLabelEventEncoder() {}

  @Override
  public final void a(Object obj, Object obj2) {
    l.d_2.a(obj);
    p7.e_2 context = (p7.e_2) obj2;
    // Always throws after the argument check, so nothing is encoded.
    throw null;
  }
}
