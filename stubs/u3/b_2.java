// Stand-in for the shrunk u3.b_2, Google Mobile Ads' InterstitialAdLoadCallback (not served
// here): a is onAdFailedToLoad, b onAdLoaded.
package u3;

public abstract class b_2 {
    public void a(h3.l_2 error) {
    }

    public void b(Object ad) {
    }
}
