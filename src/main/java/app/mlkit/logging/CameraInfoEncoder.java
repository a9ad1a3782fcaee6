/*
 * Firebase ObjectEncoder singleton whose static block builds descriptors for cameraId,
 * physicalCameraIds, deviceModel and enableMlDenoiser, tagging each through its own
 * ConfiguredBuilder with counts 1 to 4 in that order.
 */
package app.mlkit.logging;

import com.google.firebase.encoders.FieldDescriptor;
import com.google.firebase.encoders.ObjectEncoder;
import com.google.firebase.encoders.ObjectEncoderContext;

final class CameraInfoEncoder implements ObjectEncoder<Object> {

  /**
   * Static initializers run in textual order, so this instance exists before the descriptors are
   * built; that is harmless because the constructor does nothing.
   */
  static final CameraInfoEncoder instance = new CameraInfoEncoder();

  // Builds the field descriptors with their proto field numbers.
  static {
    // Every field repeats one pattern: a builder made from the name, a fresh ConfiguredBuilder
    // given a count, its built value attached as a property, then build.
    FieldDescriptor.Builder cameraIdField = FieldDescriptor.builder("cameraId");
    ConfiguredBuilder cameraIdTag = new ConfiguredBuilder();
    cameraIdTag.setCount(1);
    cameraIdField.withProperty(cameraIdTag.build()).build();
    FieldDescriptor.Builder physicalCameraIdsField = FieldDescriptor.builder("physicalCameraIds");
    ConfiguredBuilder physicalCameraIdsTag = new ConfiguredBuilder();
    physicalCameraIdsTag.setCount(2);
    physicalCameraIdsField.withProperty(physicalCameraIdsTag.build()).build();
    FieldDescriptor.Builder deviceModelField = FieldDescriptor.builder("deviceModel");
    ConfiguredBuilder deviceModelTag = new ConfiguredBuilder();
    deviceModelTag.setCount(3);
    deviceModelField.withProperty(deviceModelTag.build()).build();
    FieldDescriptor.Builder enableMlDenoiserField = FieldDescriptor.builder("enableMlDenoiser");
    ConfiguredBuilder enableMlDenoiserTag = new ConfiguredBuilder();
    enableMlDenoiserTag.setCount(4);
    enableMlDenoiserField.withProperty(enableMlDenoiserTag.build()).build();
  }

  /**
   * Private, so the shared instance is the only one.
   */
  private CameraInfoEncoder() {}

  @Override
  public final void encode(Object obj, ObjectEncoderContext context) {
    l.d_2.a(obj);
    throw null;
  }
}
