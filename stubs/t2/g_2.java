// Stands in for com.google.android.datatransport.Transformer under its shrunk name.
package t2;

public interface g_2 {
    Object apply(Object value);
}
