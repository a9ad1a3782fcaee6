// Stands in for com.google.firebase.inject.Provider under its shrunk name.
package w7;

public interface b_2 {
    Object get();
}
