// Stands in for com.google.firebase.encoders.ObjectEncoder under its shrunk name: a(value, context)
// is encode, so an implementation is also a real ObjectEncoder.
package p7;

import com.google.firebase.encoders.ObjectEncoder;
import com.google.firebase.encoders.ObjectEncoderContext;

public interface d_2 extends ObjectEncoder<Object> {
    void a(Object value, Object context);

    @Override
    default void encode(Object value, ObjectEncoderContext context) {
        a(value, context);
    }
}
