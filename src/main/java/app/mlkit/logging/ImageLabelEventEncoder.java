/*
 * Firebase ObjectEncoder singleton whose static block builds five descriptors. The first three
 * match ImageInferenceLogEncoder, inferenceCommonLogEvent 1, options 2 and imageInfo 3, and
 * labelCount 4 and highestConfidence 5 are added after them.
 */
package app.mlkit.logging;

import com.google.firebase.encoders.FieldDescriptor;
import com.google.firebase.encoders.ObjectEncoder;
import com.google.firebase.encoders.ObjectEncoderContext;

final class ImageLabelEventEncoder implements ObjectEncoder<Object> {

  /**
   * Static initializers run in textual order, so this instance exists before the descriptors are
   * built; the empty constructor does not depend on them.
   */
  static final ImageLabelEventEncoder instance = new ImageLabelEventEncoder();

  // Builds the field descriptors with their proto field numbers.
  static {
    FieldDescriptor.Builder inferenceCommonLogEventField = FieldDescriptor.builder("inferenceCommonLogEvent");
    ConfiguredBuilder inferenceCommonLogEventTag = new ConfiguredBuilder();
    inferenceCommonLogEventTag.setCount(1);
    inferenceCommonLogEventField.withProperty(inferenceCommonLogEventTag.build()).build();
    FieldDescriptor.Builder optionsField = FieldDescriptor.builder("options");
    ConfiguredBuilder optionsTag = new ConfiguredBuilder();
    optionsTag.setCount(2);
    optionsField.withProperty(optionsTag.build()).build();
    FieldDescriptor.Builder imageInfoField = FieldDescriptor.builder("imageInfo");
    ConfiguredBuilder imageInfoTag = new ConfiguredBuilder();
    imageInfoTag.setCount(3);
    imageInfoField.withProperty(imageInfoTag.build()).build();
    // labelCount and highestConfidence continue the run with 4 and 5, so no count repeats within
    // this encoder.
    FieldDescriptor.Builder labelCountField = FieldDescriptor.builder("labelCount");
    ConfiguredBuilder labelCountTag = new ConfiguredBuilder();
    labelCountTag.setCount(4);
    labelCountField.withProperty(labelCountTag.build()).build();
    FieldDescriptor.Builder highestConfidenceField = FieldDescriptor.builder("highestConfidence");
    ConfiguredBuilder highestConfidenceTag = new ConfiguredBuilder();
    highestConfidenceTag.setCount(5);
    highestConfidenceField.withProperty(highestConfidenceTag.build()).build();
  }

  /**
   * Private, so the shared instance is the only one.
   */
  private ImageLabelEventEncoder() {}

  @Override
  public final void encode(Object obj, ObjectEncoderContext context) {
    l.d_2.a(obj);
    throw null;
  }
}
