// Stand-in for the shrunk h3.d_2, Google Mobile Ads' AdListener (not served here); the code
// overrides d0, f(LoadAdError), j and l, each of which does nothing here.
package h3;

public abstract class d_2 {
    public void d0() {
    }

    public void f(l_2 error) {
    }

    public void j() {
    }

    public void l() {
    }
}
