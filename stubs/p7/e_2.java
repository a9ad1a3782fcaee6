// Stands in for com.google.firebase.encoders.ObjectEncoderContext under its shrunk name.
package p7;

import com.google.firebase.encoders.ObjectEncoderContext;

public interface e_2 extends ObjectEncoderContext {
}
