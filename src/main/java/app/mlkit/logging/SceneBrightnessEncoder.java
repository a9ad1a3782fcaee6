/*
 * Firebase ObjectEncoder singleton whose static block builds two descriptors, latencyMs with count
 * 1 and logSceneBrightness with count 2, each through its own ConfiguredBuilder.
 */
package app.mlkit.logging;

import com.google.firebase.encoders.FieldDescriptor;
import com.google.firebase.encoders.ObjectEncoder;
import com.google.firebase.encoders.ObjectEncoderContext;

final class SceneBrightnessEncoder implements ObjectEncoder<Object> {

  /**
   * Shared instance; the private constructor keeps any other from being made.
   */
  static final SceneBrightnessEncoder instance = new SceneBrightnessEncoder();

  // Builds the field descriptors with their proto field numbers.
  static {
    // Same pattern as the other encoders: builder by name, fresh ConfiguredBuilder, count,
    // property, build.
    FieldDescriptor.Builder latencyMsField = FieldDescriptor.builder("latencyMs");
    ConfiguredBuilder latencyMsTag = new ConfiguredBuilder();
    latencyMsTag.setCount(1);
    latencyMsField.withProperty(latencyMsTag.build()).build();
    FieldDescriptor.Builder logSceneBrightnessField = FieldDescriptor.builder("logSceneBrightness");
    ConfiguredBuilder logSceneBrightnessTag = new ConfiguredBuilder();
    logSceneBrightnessTag.setCount(2);
    logSceneBrightnessField.withProperty(logSceneBrightnessTag.build()).build();
  }

  /**
   * Private, so the shared instance is the only one.
   */
  private SceneBrightnessEncoder() {}

  @Override
  public final void encode(Object obj, ObjectEncoderContext context) {
    l.d_2.a(obj);
    throw null;
  }
}
