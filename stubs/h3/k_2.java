// Stand-in for the shrunk h3.k_2, Google Mobile Ads' FullScreenContentCallback (not served here):
// b is onAdDismissedFullScreenContent, c(AdError) onAdFailedToShowFullScreenContent, e
// onAdShowedFullScreenContent.
package h3;

public abstract class k_2 {
    public void b() {
    }

    public void c(b_2 error) {
    }

    public void e() {
    }
}
