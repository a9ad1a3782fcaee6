package app.mlkit.logging;

/**
 * Field numbers: cameraId 1, physicalCameraIds 2, deviceModel 3, enableMlDenoiser 4.
 */
final class CameraInfoEncoder implements p7.d_2 {

  static final CameraInfoEncoder instance = new CameraInfoEncoder();

  // Builds the field descriptors with their proto field numbers.
  static {
    // Each field number is assigned once in this block; keep them unique and stable so encoded
    // data stays readable.
    p7.c_2.b_2 cameraIdField = p7.c_2.a("cameraId");
    ConfiguredBuilder cameraIdTag = new ConfiguredBuilder();
    cameraIdTag.setCount(1);
    cameraIdField.b(cameraIdTag.build()).a();
    p7.c_2.b_2 physicalCameraIdsField = p7.c_2.a("physicalCameraIds");
    ConfiguredBuilder physicalCameraIdsTag = new ConfiguredBuilder();
    physicalCameraIdsTag.setCount(2);
    physicalCameraIdsField.b(physicalCameraIdsTag.build()).a();
    p7.c_2.b_2 deviceModelField = p7.c_2.a("deviceModel");
    ConfiguredBuilder deviceModelTag = new ConfiguredBuilder();
    deviceModelTag.setCount(3);
    deviceModelField.b(deviceModelTag.build()).a();
    p7.c_2.b_2 enableMlDenoiserField = p7.c_2.a("enableMlDenoiser");
    ConfiguredBuilder enableMlDenoiserTag = new ConfiguredBuilder();
    enableMlDenoiserTag.setCount(4);
    enableMlDenoiserField.b(enableMlDenoiserTag.build()).a();
  }

  private CameraInfoEncoder() {}

  @Override
  public final void a(Object obj, Object obj2) {
    l.d_2.a(obj);
    p7.e_2 context = (p7.e_2) obj2;
    // Always throws after the argument check, so no field is encoded.
    throw null;
  }
}
