package app.mlkit.logging;

/**
 * Field numbers: errorCode 1, subjectSegmenterOptions 2.
 */
final class SubjectSegmenterEventEncoder implements p7.d_2 {

  static final SubjectSegmenterEventEncoder instance = new SubjectSegmenterEventEncoder();

  // Builds the field descriptors with their proto field numbers.
  static {
    // The numbers must stay unique and stable, since they identify each field in the encoded
    // output.
    p7.c_2.b_2 errorCodeField = p7.c_2.a("errorCode");
    ConfiguredBuilder errorCodeTag = new ConfiguredBuilder();
    errorCodeTag.setCount(1);
    errorCodeField.b(errorCodeTag.build()).a();
    p7.c_2.b_2 subjectSegmenterOptionsField = p7.c_2.a("subjectSegmenterOptions");
    ConfiguredBuilder subjectSegmenterOptionsTag = new ConfiguredBuilder();
    subjectSegmenterOptionsTag.setCount(2);
    subjectSegmenterOptionsField.b(subjectSegmenterOptionsTag.build()).a();
  }

  private SubjectSegmenterEventEncoder() {}

  @Override
  public final void a(Object obj, Object obj2) {
    l.d_2.a(obj);
    p7.e_2 context = (p7.e_2) obj2;
    // Always throws after the argument check.
    throw null;
  }
}
