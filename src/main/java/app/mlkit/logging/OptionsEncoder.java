/*
 * Firebase ObjectEncoder singleton whose static block builds one descriptor, options, tagged with
 * count 1 through a ConfiguredBuilder.
 */
package app.mlkit.logging;

import com.google.firebase.encoders.FieldDescriptor;
import com.google.firebase.encoders.ObjectEncoder;
import com.google.firebase.encoders.ObjectEncoderContext;

final class OptionsEncoder implements ObjectEncoder<Object> {

  /**
   * Shared instance; the private constructor keeps any other from being made.
   */
  static final OptionsEncoder instance = new OptionsEncoder();

  // Builds the field descriptor with its proto field number.
  static {
    FieldDescriptor.Builder optionsField = FieldDescriptor.builder("options");
    ConfiguredBuilder optionsTag = new ConfiguredBuilder();
    optionsTag.setCount(1);
    optionsField.withProperty(optionsTag.build()).build();
  }

  /**
   * Private, so the shared instance is the only one.
   */
  private OptionsEncoder() {}

  @Override
  public final void encode(Object obj, ObjectEncoderContext context) {
    l.d_2.a(obj);
    throw null;
  }
}
