/*
 * Firebase ObjectEncoder singleton whose static block builds two descriptors, errorCode with count
 * 1 and textDetectionOptions with count 2, each through its own ConfiguredBuilder.
 */
package app.mlkit.logging;

import com.google.firebase.encoders.FieldDescriptor;
import com.google.firebase.encoders.ObjectEncoder;
import com.google.firebase.encoders.ObjectEncoderContext;

final class TextDetectionEventEncoder implements ObjectEncoder<Object> {

  /**
   * Shared instance; the private constructor keeps any other from being made.
   */
  static final TextDetectionEventEncoder instance = new TextDetectionEventEncoder();

  // Builds the field descriptors with their proto field numbers.
  static {
    // errorCode takes count 1 here, as it does in SubjectSegmenterEventEncoder and
    // DurationErrorEncoder.
    FieldDescriptor.Builder errorCodeField = FieldDescriptor.builder("errorCode");
    ConfiguredBuilder errorCodeTag = new ConfiguredBuilder();
    errorCodeTag.setCount(1);
    errorCodeField.withProperty(errorCodeTag.build()).build();
    FieldDescriptor.Builder textDetectionOptionsField = FieldDescriptor.builder("textDetectionOptions");
    ConfiguredBuilder textDetectionOptionsTag = new ConfiguredBuilder();
    textDetectionOptionsTag.setCount(2);
    textDetectionOptionsField.withProperty(textDetectionOptionsTag.build()).build();
  }

  /**
   * Private, so the shared instance is the only one.
   */
  private TextDetectionEventEncoder() {}

  @Override
  public final void encode(Object obj, ObjectEncoderContext context) {
    l.d_2.a(obj);
    throw null;
  }
}
