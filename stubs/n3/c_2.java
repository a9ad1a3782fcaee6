// Stand-in for the shrunk n3.c_2, Google Mobile Ads' OnInitializationCompleteListener (not served
// here): a(status) is onInitializationComplete.
package n3;

public interface c_2 {
    void a(b_2 status);
}
