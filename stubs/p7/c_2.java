// Stands in for com.google.firebase.encoders.FieldDescriptor under its shrunk name, handing on to
// it: a(name) is builder(name); the builder's b(property) is withProperty, a() is build.
package p7;

import com.google.firebase.encoders.FieldDescriptor;

import java.lang.annotation.Annotation;

public final class c_2 {
    private final FieldDescriptor descriptor;

    private c_2(FieldDescriptor descriptor) {
        this.descriptor = descriptor;
    }

    public static b_2 a(String name) {
        return new b_2(FieldDescriptor.builder(name));
    }

    public static final class b_2 {
        private final FieldDescriptor.Builder builder;

        b_2(FieldDescriptor.Builder builder) {
            this.builder = builder;
        }

        public b_2 b(Annotation property) {
            this.builder.withProperty(property);
            return this;
        }

        public c_2 a() {
            return new c_2(this.builder.build());
        }
    }
}
