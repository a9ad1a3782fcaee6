package app.mlkit.logging;

/**
 * Field numbers: logEventKey 1, eventCount 2, inferenceDurationStats 3.
 */
final class InferenceStatsEncoder implements p7.d_2 {

  static final InferenceStatsEncoder instance = new InferenceStatsEncoder();

  // Builds the field descriptors with their proto field numbers.
  static {
    // Each number is assigned once in this block; reusing or reordering them changes how fields
    // are read back.
    p7.c_2.b_2 logEventKeyField = p7.c_2.a("logEventKey");
    ConfiguredBuilder logEventKeyTag = new ConfiguredBuilder();
    logEventKeyTag.setCount(1);
    logEventKeyField.b(logEventKeyTag.build()).a();
    p7.c_2.b_2 eventCountField = p7.c_2.a("eventCount");
    ConfiguredBuilder eventCountTag = new ConfiguredBuilder();
    eventCountTag.setCount(2);
    eventCountField.b(eventCountTag.build()).a();
    p7.c_2.b_2 inferenceDurationStatsField = p7.c_2.a("inferenceDurationStats");
    ConfiguredBuilder inferenceDurationStatsTag = new ConfiguredBuilder();
    inferenceDurationStatsTag.setCount(3);
    inferenceDurationStatsField.b(inferenceDurationStatsTag.build()).a();
  }

  private InferenceStatsEncoder() {}

  @Override
  public final void a(Object obj, Object obj2) {
    l.d_2.a(obj);
    p7.e_2 context = (p7.e_2) obj2;
    // Always throws after the argument check.
    throw null;
  }
}
