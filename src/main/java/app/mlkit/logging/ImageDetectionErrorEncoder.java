/*
 * Firebase ObjectEncoder singleton whose static block builds descriptors for errorCode, imageInfo,
 * isColdCall and options, tagged with counts 1 to 4 in that order.
 */
package app.mlkit.logging;

import com.google.firebase.encoders.FieldDescriptor;
import com.google.firebase.encoders.ObjectEncoder;
import com.google.firebase.encoders.ObjectEncoderContext;

final class ImageDetectionErrorEncoder implements ObjectEncoder<Object> {

  /**
   * Shared instance; it is created before the static block runs, which is harmless because the
   * constructor does nothing.
   */
  static final ImageDetectionErrorEncoder instance = new ImageDetectionErrorEncoder();

  // Builds the field descriptors with their proto field numbers.
  static {
    // Counts are local to each encoder: options takes 4 here but 1 in OptionsEncoder and 2 in
    // ImageInferenceLogEncoder.
    FieldDescriptor.Builder errorCodeField = FieldDescriptor.builder("errorCode");
    ConfiguredBuilder errorCodeTag = new ConfiguredBuilder();
    errorCodeTag.setCount(1);
    errorCodeField.withProperty(errorCodeTag.build()).build();
    FieldDescriptor.Builder imageInfoField = FieldDescriptor.builder("imageInfo");
    ConfiguredBuilder imageInfoTag = new ConfiguredBuilder();
    imageInfoTag.setCount(2);
    imageInfoField.withProperty(imageInfoTag.build()).build();
    FieldDescriptor.Builder isColdCallField = FieldDescriptor.builder("isColdCall");
    ConfiguredBuilder isColdCallTag = new ConfiguredBuilder();
    isColdCallTag.setCount(3);
    isColdCallField.withProperty(isColdCallTag.build()).build();
    FieldDescriptor.Builder optionsField = FieldDescriptor.builder("options");
    ConfiguredBuilder optionsTag = new ConfiguredBuilder();
    optionsTag.setCount(4);
    optionsField.withProperty(optionsTag.build()).build();
  }

  /**
   * Private, so the shared instance is the only one.
   */
  private ImageDetectionErrorEncoder() {}

  @Override
  public final void encode(Object obj, ObjectEncoderContext context) {
    l.d_2.a(obj);
    throw null;
  }
}
