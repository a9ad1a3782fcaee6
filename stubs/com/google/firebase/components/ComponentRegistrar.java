// Stand-in for com.google.firebase.components.ComponentRegistrar (Firebase components, not served
// here): a source of components, here the shrunk k7.c_2.
package com.google.firebase.components;

import java.util.List;

public interface ComponentRegistrar {
    List<k7.c_2<?>> getComponents();
}
