// Stands in for com.google.android.datatransport.TransportFactory under its shrunk name: a(name,
// payload type, encoding, transformer) is getTransport.
package t2;

public interface i_2 {
    Object a(String name, Class payloadType, c_2 encoding, g_2 transformer);
}
