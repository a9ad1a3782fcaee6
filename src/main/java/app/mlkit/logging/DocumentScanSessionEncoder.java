package app.mlkit.logging;

/**
 * Sixteen fields numbered 1 through 16 in the order they are declared, starting with options 1 and
 * ending with numManualCapturesTriggeredForDuplicateDocument 16.
 */
final class DocumentScanSessionEncoder implements p7.d_2 {

  static final DocumentScanSessionEncoder instance = new DocumentScanSessionEncoder();

  // Builds the field descriptors with their proto field numbers.
  static {
    // Each number in this block must stay unique and unchanged, because readers of the encoded
    // data identify fields by number and not by name.
    p7.c_2.b_2 optionsField = p7.c_2.a("options");
    ConfiguredBuilder optionsTag = new ConfiguredBuilder();
    optionsTag.setCount(1);
    optionsField.b(optionsTag.build()).a();
    p7.c_2.b_2 sessionIdField = p7.c_2.a("sessionId");
    ConfiguredBuilder sessionIdTag = new ConfiguredBuilder();
    sessionIdTag.setCount(2);
    sessionIdField.b(sessionIdTag.build()).a();
    p7.c_2.b_2 sessionDurationMsField = p7.c_2.a("sessionDurationMs");
    ConfiguredBuilder sessionDurationMsTag = new ConfiguredBuilder();
    sessionDurationMsTag.setCount(3);
    sessionDurationMsField.b(sessionDurationMsTag.build()).a();
    p7.c_2.b_2 callerAppIdField = p7.c_2.a("callerAppId");
    ConfiguredBuilder callerAppIdTag = new ConfiguredBuilder();
    callerAppIdTag.setCount(4);
    callerAppIdField.b(callerAppIdTag.build()).a();
    p7.c_2.b_2 numRetakesField = p7.c_2.a("numRetakes");
    ConfiguredBuilder numRetakesTag = new ConfiguredBuilder();
    numRetakesTag.setCount(5);
    numRetakesField.b(numRetakesTag.build()).a();
    p7.c_2.b_2 pagesField = p7.c_2.a("pages");
    ConfiguredBuilder pagesTag = new ConfiguredBuilder();
    pagesTag.setCount(6);
    pagesField.b(pagesTag.build()).a();
    p7.c_2.b_2 isSessionCanceledField = p7.c_2.a("isSessionCanceled");
    ConfiguredBuilder isSessionCanceledTag = new ConfiguredBuilder();
    isSessionCanceledTag.setCount(7);
    isSessionCanceledField.b(isSessionCanceledTag.build()).a();
    // Fields 8 and up continue the same numbering; a new field should take 17 instead of reusing a
    // number.
    p7.c_2.b_2 autoEnhancementDisablementReasonField = p7.c_2.a("autoEnhancementDisablementReason");
    ConfiguredBuilder autoEnhancementDisablementReasonTag = new ConfiguredBuilder();
    autoEnhancementDisablementReasonTag.setCount(8);
    autoEnhancementDisablementReasonField.b(autoEnhancementDisablementReasonTag.build()).a();
    p7.c_2.b_2 numEnhanceButtonClicksField = p7.c_2.a("numEnhanceButtonClicks");
    ConfiguredBuilder numEnhanceButtonClicksTag = new ConfiguredBuilder();
    numEnhanceButtonClicksTag.setCount(9);
    numEnhanceButtonClicksField.b(numEnhanceButtonClicksTag.build()).a();
    p7.c_2.b_2 experienceTypeField = p7.c_2.a("experienceType");
    ConfiguredBuilder experienceTypeTag = new ConfiguredBuilder();
    experienceTypeTag.setCount(10);
    experienceTypeField.b(experienceTypeTag.build()).a();
    p7.c_2.b_2 v2sFeatureInfoField = p7.c_2.a("v2sFeatureInfo");
    ConfiguredBuilder v2sFeatureInfoTag = new ConfiguredBuilder();
    v2sFeatureInfoTag.setCount(11);
    v2sFeatureInfoField.b(v2sFeatureInfoTag.build()).a();
    p7.c_2.b_2 hatsSurveyInfoField = p7.c_2.a("hatsSurveyInfo");
    ConfiguredBuilder hatsSurveyInfoTag = new ConfiguredBuilder();
    hatsSurveyInfoTag.setCount(12);
    hatsSurveyInfoField.b(hatsSurveyInfoTag.build()).a();
    p7.c_2.b_2 numPageDeletesField = p7.c_2.a("numPageDeletes");
    ConfiguredBuilder numPageDeletesTag = new ConfiguredBuilder();
    numPageDeletesTag.setCount(13);
    numPageDeletesField.b(numPageDeletesTag.build()).a();
    p7.c_2.b_2 maxPagesCapturedInSingleScanField = p7.c_2.a("maxPagesCapturedInSingleScan");
    ConfiguredBuilder maxPagesCapturedInSingleScanTag = new ConfiguredBuilder();
    maxPagesCapturedInSingleScanTag.setCount(14);
    maxPagesCapturedInSingleScanField.b(maxPagesCapturedInSingleScanTag.build()).a();
    p7.c_2.b_2 numDuplicateDocumentsDetectedField = p7.c_2.a("numDuplicateDocumentsDetected");
    ConfiguredBuilder numDuplicateDocumentsDetectedTag = new ConfiguredBuilder();
    numDuplicateDocumentsDetectedTag.setCount(15);
    numDuplicateDocumentsDetectedField.b(numDuplicateDocumentsDetectedTag.build()).a();
    // The last field is number 16; a reader that sees an unknown number cannot map it back to a
    // name.
    p7.c_2.b_2 numManualCapturesTriggeredForDuplicateDocumentField =
        p7.c_2.a("numManualCapturesTriggeredForDuplicateDocument");
    ConfiguredBuilder numManualCapturesTriggeredForDuplicateDocumentTag = new ConfiguredBuilder();
    numManualCapturesTriggeredForDuplicateDocumentTag.setCount(16);
    numManualCapturesTriggeredForDuplicateDocumentField
        .b(numManualCapturesTriggeredForDuplicateDocumentTag.build())
        .a();
  }

  private DocumentScanSessionEncoder() {}

  @Override
  public final void a(Object obj, Object obj2) {
    l.d_2.a(obj);
    p7.e_2 context = (p7.e_2) obj2;
    // Always throws after the argument check, so no session field is encoded here.
    throw null;
  }
}
