// Stand-in for the shrunk n3.b_2, Google Mobile Ads' InitializationStatus (not served here).
package n3;

public interface b_2 {
}
