/*
 * Firebase ObjectEncoder singleton whose static block builds three descriptors: logEventKey with
 * count 1, eventCount with count 2 and inferenceDurationStats with count 3.
 */
package app.mlkit.logging;

import com.google.firebase.encoders.FieldDescriptor;
import com.google.firebase.encoders.ObjectEncoder;
import com.google.firebase.encoders.ObjectEncoderContext;

final class InferenceStatsEncoder implements ObjectEncoder<Object> {

  /**
   * Static initializers run in textual order, so this instance exists before the descriptors are
   * built, which is harmless because the constructor does nothing.
   */
  static final InferenceStatsEncoder instance = new InferenceStatsEncoder();

  // Builds the field descriptors with their proto field numbers.
  static {
    // A fresh ConfiguredBuilder per field keeps the three counts separate.
    FieldDescriptor.Builder logEventKeyField = FieldDescriptor.builder("logEventKey");
    ConfiguredBuilder logEventKeyTag = new ConfiguredBuilder();
    logEventKeyTag.setCount(1);
    logEventKeyField.withProperty(logEventKeyTag.build()).build();
    FieldDescriptor.Builder eventCountField = FieldDescriptor.builder("eventCount");
    ConfiguredBuilder eventCountTag = new ConfiguredBuilder();
    eventCountTag.setCount(2);
    eventCountField.withProperty(eventCountTag.build()).build();
    FieldDescriptor.Builder inferenceDurationStatsField = FieldDescriptor.builder("inferenceDurationStats");
    ConfiguredBuilder inferenceDurationStatsTag = new ConfiguredBuilder();
    inferenceDurationStatsTag.setCount(3);
    inferenceDurationStatsField.withProperty(inferenceDurationStatsTag.build()).build();
  }

  /**
   * Private, so the shared instance is the only one.
   */
  private InferenceStatsEncoder() {}

  @Override
  public final void encode(Object obj, ObjectEncoderContext context) {
    l.d_2.a(obj);
    throw null;
  }
}
