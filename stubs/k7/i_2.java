// Stand-in for the shrunk k7.i_2, Firebase components' ComponentRegistrarProcessor (not served
// here): a(registrar) is processRegistrar.
package k7;

import com.google.firebase.components.ComponentRegistrar;

import java.util.List;

public interface i_2 {
    List<c_2<?>> a(ComponentRegistrar registrar);
}
