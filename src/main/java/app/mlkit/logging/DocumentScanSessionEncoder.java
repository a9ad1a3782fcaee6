/*
 * Firebase ObjectEncoder singleton covering sixteen fields, from options and sessionId through
 * numManualCapturesTriggeredForDuplicateDocument. The static block builds one descriptor per
 * field, each tagged through a ConfiguredBuilder whose count equals the field's position in the
 * block, 1 through 16.
 */
package app.mlkit.logging;

import com.google.firebase.encoders.FieldDescriptor;
import com.google.firebase.encoders.ObjectEncoder;
import com.google.firebase.encoders.ObjectEncoderContext;

final class DocumentScanSessionEncoder implements ObjectEncoder<Object> {

  /**
   * Static initializers run in textual order, so this instance is created before the descriptors;
   * that is harmless because the constructor does nothing.
   */
  static final DocumentScanSessionEncoder instance = new DocumentScanSessionEncoder();

  // Builds the field descriptors with their proto field numbers.
  static {
    // Counts run 1 to 16 in declaration order with no gaps or repeats; giving any added field an
    // unused count, such as 17, keeps every descriptor's number distinct.
    FieldDescriptor.Builder optionsField = FieldDescriptor.builder("options");
    // Each field gets a fresh ConfiguredBuilder, so the count set for one field never carries over
    // into the next.
    ConfiguredBuilder optionsTag = new ConfiguredBuilder();
    optionsTag.setCount(1);
    optionsField.withProperty(optionsTag.build()).build();
    FieldDescriptor.Builder sessionIdField = FieldDescriptor.builder("sessionId");
    ConfiguredBuilder sessionIdTag = new ConfiguredBuilder();
    sessionIdTag.setCount(2);
    sessionIdField.withProperty(sessionIdTag.build()).build();
    FieldDescriptor.Builder sessionDurationMsField = FieldDescriptor.builder("sessionDurationMs");
    ConfiguredBuilder sessionDurationMsTag = new ConfiguredBuilder();
    sessionDurationMsTag.setCount(3);
    sessionDurationMsField.withProperty(sessionDurationMsTag.build()).build();
    FieldDescriptor.Builder callerAppIdField = FieldDescriptor.builder("callerAppId");
    ConfiguredBuilder callerAppIdTag = new ConfiguredBuilder();
    callerAppIdTag.setCount(4);
    callerAppIdField.withProperty(callerAppIdTag.build()).build();
    // numRetakes takes 5 and pages takes 6; reordering these statements changes nothing, since
    // each count is set explicitly rather than taken from position.
    FieldDescriptor.Builder numRetakesField = FieldDescriptor.builder("numRetakes");
    ConfiguredBuilder numRetakesTag = new ConfiguredBuilder();
    numRetakesTag.setCount(5);
    numRetakesField.withProperty(numRetakesTag.build()).build();
    FieldDescriptor.Builder pagesField = FieldDescriptor.builder("pages");
    ConfiguredBuilder pagesTag = new ConfiguredBuilder();
    pagesTag.setCount(6);
    pagesField.withProperty(pagesTag.build()).build();
    FieldDescriptor.Builder isSessionCanceledField = FieldDescriptor.builder("isSessionCanceled");
    ConfiguredBuilder isSessionCanceledTag = new ConfiguredBuilder();
    isSessionCanceledTag.setCount(7);
    isSessionCanceledField.withProperty(isSessionCanceledTag.build()).build();
    FieldDescriptor.Builder autoEnhancementDisablementReasonField = FieldDescriptor.builder("autoEnhancementDisablementReason");
    ConfiguredBuilder autoEnhancementDisablementReasonTag = new ConfiguredBuilder();
    autoEnhancementDisablementReasonTag.setCount(8);
    autoEnhancementDisablementReasonField.withProperty(autoEnhancementDisablementReasonTag.build()).build();
    FieldDescriptor.Builder numEnhanceButtonClicksField = FieldDescriptor.builder("numEnhanceButtonClicks");
    ConfiguredBuilder numEnhanceButtonClicksTag = new ConfiguredBuilder();
    numEnhanceButtonClicksTag.setCount(9);
    numEnhanceButtonClicksField.withProperty(numEnhanceButtonClicksTag.build()).build();
    // experienceType, v2sFeatureInfo and hatsSurveyInfo take 10, 11 and 12; the counts are plain
    // int literals, so nothing checks them for clashes.
    FieldDescriptor.Builder experienceTypeField = FieldDescriptor.builder("experienceType");
    ConfiguredBuilder experienceTypeTag = new ConfiguredBuilder();
    experienceTypeTag.setCount(10);
    experienceTypeField.withProperty(experienceTypeTag.build()).build();
    FieldDescriptor.Builder v2sFeatureInfoField = FieldDescriptor.builder("v2sFeatureInfo");
    ConfiguredBuilder v2sFeatureInfoTag = new ConfiguredBuilder();
    v2sFeatureInfoTag.setCount(11);
    v2sFeatureInfoField.withProperty(v2sFeatureInfoTag.build()).build();
    FieldDescriptor.Builder hatsSurveyInfoField = FieldDescriptor.builder("hatsSurveyInfo");
    ConfiguredBuilder hatsSurveyInfoTag = new ConfiguredBuilder();
    hatsSurveyInfoTag.setCount(12);
    hatsSurveyInfoField.withProperty(hatsSurveyInfoTag.build()).build();
    // The page-delete, max-pages and duplicate-document counters continue the run with 13, 14 and
    // 15.
    FieldDescriptor.Builder numPageDeletesField = FieldDescriptor.builder("numPageDeletes");
    ConfiguredBuilder numPageDeletesTag = new ConfiguredBuilder();
    numPageDeletesTag.setCount(13);
    numPageDeletesField.withProperty(numPageDeletesTag.build()).build();
    FieldDescriptor.Builder maxPagesCapturedInSingleScanField = FieldDescriptor.builder("maxPagesCapturedInSingleScan");
    ConfiguredBuilder maxPagesCapturedInSingleScanTag = new ConfiguredBuilder();
    maxPagesCapturedInSingleScanTag.setCount(14);
    maxPagesCapturedInSingleScanField.withProperty(maxPagesCapturedInSingleScanTag.build()).build();
    FieldDescriptor.Builder numDuplicateDocumentsDetectedField = FieldDescriptor.builder("numDuplicateDocumentsDetected");
    ConfiguredBuilder numDuplicateDocumentsDetectedTag = new ConfiguredBuilder();
    numDuplicateDocumentsDetectedTag.setCount(15);
    numDuplicateDocumentsDetectedField.withProperty(numDuplicateDocumentsDetectedTag.build()).build();
    // The longest name wraps onto a second line; its count 16 is the highest in this encoder.
    FieldDescriptor.Builder numManualCapturesTriggeredForDuplicateDocumentField =
        FieldDescriptor.builder("numManualCapturesTriggeredForDuplicateDocument");
    ConfiguredBuilder numManualCapturesTriggeredForDuplicateDocumentTag = new ConfiguredBuilder();
    numManualCapturesTriggeredForDuplicateDocumentTag.setCount(16);
    // Split over three lines, this chain is the same single withProperty-then-build step used for
    // every other field.
    numManualCapturesTriggeredForDuplicateDocumentField
        .withProperty(numManualCapturesTriggeredForDuplicateDocumentTag.build())
        .build();
  }

  /**
   * Private, so the shared instance is the only one.
   */
  private DocumentScanSessionEncoder() {}

  @Override
  public final void encode(Object obj, ObjectEncoderContext context) {
    l.d_2.a(obj);
    throw null;
  }
}
