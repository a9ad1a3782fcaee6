package app.mlkit.logging;

/**
 * A single field, options, with number 1.
 */
final class OptionsEncoder implements p7.d_2 {

  static final OptionsEncoder instance = new OptionsEncoder();

  // Builds the field descriptor with its proto field number.
  static {
    p7.c_2.b_2 optionsField = p7.c_2.a("options");
    ConfiguredBuilder optionsTag = new ConfiguredBuilder();
    optionsTag.setCount(1);
    optionsField.b(optionsTag.build()).a();
  }

  private OptionsEncoder() {}

  @Override
  public final void a(Object obj, Object obj2) {
    l.d_2.a(obj);
    p7.e_2 context = (p7.e_2) obj2;
    // Always throws after the argument check.
    throw null;
  }
}
