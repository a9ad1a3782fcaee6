/*
 * Returns the registrar's components in their original order. Components whose i() returns null
 * are kept unchanged; the rest are replaced by the result of r() given a lambda that times the
 * delegate call h().a(container) with Tracer.
 */
package app.trace;

import com.google.firebase.components.ComponentRegistrar;

import java.util.ArrayList;
import java.util.List;

import k7.c_2;
import k7.i_2;

public class TracingComponentRegistrar implements i_2 {

  @Override
  public List a(ComponentRegistrar componentRegistrar) {
    List<c_2> processed = new ArrayList<>();
    for (c_2 inputComponent : componentRegistrar.getComponents()) {
      String traceName = inputComponent.i();
      c_2 outputComponent;
      if (traceName == null) {
        outputComponent = inputComponent;
      } else {
        // wrap the factory so that each creation is traced under the component's name
        outputComponent =
            inputComponent.r(
                container -> {
                  // The finally block runs Tracer.end even when the delegate throws, so every
                  // begin is matched by an end.
                  try {
                    Tracer.begin(traceName);
                    return inputComponent.h().a(container);
                  } finally {
                    Tracer.end();
                  }
                });
      }

      processed.add(outputComponent);
    }

    return processed;
  }
}
