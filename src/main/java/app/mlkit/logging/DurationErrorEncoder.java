/*
 * Firebase ObjectEncoder singleton whose static block builds two descriptors, errorCode with count
 * 1 and durationMs with count 2, each through its own ConfiguredBuilder.
 */
package app.mlkit.logging;

import com.google.firebase.encoders.FieldDescriptor;
import com.google.firebase.encoders.ObjectEncoder;
import com.google.firebase.encoders.ObjectEncoderContext;

final class DurationErrorEncoder implements ObjectEncoder<Object> {

  /**
   * Shared instance; the private constructor below keeps any other from being made.
   */
  static final DurationErrorEncoder instance = new DurationErrorEncoder();

  // Builds the field descriptors with their proto field numbers.
  static {
    // Same four steps as the other encoders: builder by name, fresh ConfiguredBuilder, count,
    // property, build.
    FieldDescriptor.Builder errorCodeField = FieldDescriptor.builder("errorCode");
    ConfiguredBuilder errorCodeTag = new ConfiguredBuilder();
    errorCodeTag.setCount(1);
    errorCodeField.withProperty(errorCodeTag.build()).build();
    FieldDescriptor.Builder durationMsField = FieldDescriptor.builder("durationMs");
    ConfiguredBuilder durationMsTag = new ConfiguredBuilder();
    durationMsTag.setCount(2);
    durationMsField.withProperty(durationMsTag.build()).build();
  }

  /**
   * Private, so the shared instance is the only one.
   */
  private DurationErrorEncoder() {}

  @Override
  public final void encode(Object obj, ObjectEncoderContext context) {
    l.d_2.a(obj);
    throw null;
  }
}
