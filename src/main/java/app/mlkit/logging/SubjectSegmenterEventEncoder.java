/*
 * Firebase ObjectEncoder singleton whose static block builds two descriptors, errorCode with count
 * 1 and subjectSegmenterOptions with count 2, each through its own ConfiguredBuilder.
 */
package app.mlkit.logging;

import com.google.firebase.encoders.FieldDescriptor;
import com.google.firebase.encoders.ObjectEncoder;
import com.google.firebase.encoders.ObjectEncoderContext;

final class SubjectSegmenterEventEncoder implements ObjectEncoder<Object> {

  /**
   * Static initializers run in textual order, so this instance exists before the descriptors are
   * built; the empty constructor does not depend on them.
   */
  static final SubjectSegmenterEventEncoder instance = new SubjectSegmenterEventEncoder();

  // Builds the field descriptors with their proto field numbers.
  static {
    FieldDescriptor.Builder errorCodeField = FieldDescriptor.builder("errorCode");
    ConfiguredBuilder errorCodeTag = new ConfiguredBuilder();
    errorCodeTag.setCount(1);
    errorCodeField.withProperty(errorCodeTag.build()).build();
    FieldDescriptor.Builder subjectSegmenterOptionsField = FieldDescriptor.builder("subjectSegmenterOptions");
    ConfiguredBuilder subjectSegmenterOptionsTag = new ConfiguredBuilder();
    subjectSegmenterOptionsTag.setCount(2);
    subjectSegmenterOptionsField.withProperty(subjectSegmenterOptionsTag.build()).build();
  }

  /**
   * Private, so the shared instance is the only one.
   */
  private SubjectSegmenterEventEncoder() {}

  @Override
  public final void encode(Object obj, ObjectEncoderContext context) {
    l.d_2.a(obj);
    throw null;
  }
}
