/*
 * Firebase ObjectEncoder singleton whose static block builds two descriptors:
 * inferenceCommonLogEvent with count 1 and imageInfo with count 2.
 */
package app.mlkit.logging;

import com.google.firebase.encoders.FieldDescriptor;
import com.google.firebase.encoders.ObjectEncoder;
import com.google.firebase.encoders.ObjectEncoderContext;

final class ImageLogEventEncoder implements ObjectEncoder<Object> {

  /**
   * Shared instance; the private constructor keeps any other from being made.
   */
  static final ImageLogEventEncoder instance = new ImageLogEventEncoder();

  // Builds the field descriptors with their proto field numbers.
  static {
    FieldDescriptor.Builder inferenceCommonLogEventField = FieldDescriptor.builder("inferenceCommonLogEvent");
    ConfiguredBuilder inferenceCommonLogEventTag = new ConfiguredBuilder();
    inferenceCommonLogEventTag.setCount(1);
    inferenceCommonLogEventField.withProperty(inferenceCommonLogEventTag.build()).build();
    // imageInfo takes 2 here, unlike 3 in ImageInferenceLogEncoder, because this encoder has no
    // options field.
    FieldDescriptor.Builder imageInfoField = FieldDescriptor.builder("imageInfo");
    ConfiguredBuilder imageInfoTag = new ConfiguredBuilder();
    imageInfoTag.setCount(2);
    imageInfoField.withProperty(imageInfoTag.build()).build();
  }

  /**
   * Private, so the shared instance is the only one.
   */
  private ImageLogEventEncoder() {}

  @Override
  public final void encode(Object obj, ObjectEncoderContext context) {
    l.d_2.a(obj);
    throw null;
  }
}
