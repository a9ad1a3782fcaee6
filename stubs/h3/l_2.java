// Stand-in for the shrunk h3.l_2, Google Mobile Ads' LoadAdError (not served here).
package h3;

public class l_2 extends b_2 {
    public l_2(int code, String message) {
        super(code, message);
    }
}
