package app.mlkit.logging;

/**
 * Field numbers: latencyMs 1, logSceneBrightness 2.
 */
final class SceneBrightnessEncoder implements p7.d_2 {

  static final SceneBrightnessEncoder instance = new SceneBrightnessEncoder();

  // Builds the field descriptors with their proto field numbers.
  static {
    // Keep these numbers stable so data encoded with them can still be read.
    p7.c_2.b_2 latencyMsField = p7.c_2.a("latencyMs");
    ConfiguredBuilder latencyMsTag = new ConfiguredBuilder();
    latencyMsTag.setCount(1);
    latencyMsField.b(latencyMsTag.build()).a();
    p7.c_2.b_2 logSceneBrightnessField = p7.c_2.a("logSceneBrightness");
    ConfiguredBuilder logSceneBrightnessTag = new ConfiguredBuilder();
    logSceneBrightnessTag.setCount(2);
    logSceneBrightnessField.b(logSceneBrightnessTag.build()).a();
  }

  private SceneBrightnessEncoder() {}

  @Override
  public final void a(Object obj, Object obj2) {
    l.d_2.a(obj);
    p7.e_2 context = (p7.e_2) obj2;
    // Always throws after the argument check.
    throw null;
  }
}
