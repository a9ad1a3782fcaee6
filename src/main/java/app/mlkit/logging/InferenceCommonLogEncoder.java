/*
 * Firebase ObjectEncoder singleton whose static block builds descriptors for
 * inferenceCommonLogEvent, options and imageInfo with counts 1, 2 and 3, matching
 * ImageInferenceLogEncoder field for field.
 */
package app.mlkit.logging;

import com.google.firebase.encoders.FieldDescriptor;
import com.google.firebase.encoders.ObjectEncoder;
import com.google.firebase.encoders.ObjectEncoderContext;

final class InferenceCommonLogEncoder implements ObjectEncoder<Object> {

  /**
   * Shared instance; the private constructor keeps any other from being made.
   */
  static final InferenceCommonLogEncoder instance = new InferenceCommonLogEncoder();

  // Builds the field descriptors with their proto field numbers.
  static {
    // Each descriptor is made by naming the field, giving a fresh ConfiguredBuilder its count,
    // attaching that as a property and building.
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
  }

  /**
   * Private, so the shared instance is the only one.
   */
  private InferenceCommonLogEncoder() {}

  @Override
  public final void encode(Object obj, ObjectEncoderContext context) {
    l.d_2.a(obj);
    throw null;
  }
}
