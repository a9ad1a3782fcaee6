// Stand-in for the shrunk l6.d_2, the User Messaging Platform's ConsentRequestParameters (not
// served here), and its Builder a_2: b(flag) is setTagForUnderAgeOfConsent, a() is build.
package l6;

public class d_2 {
    private final boolean underAgeOfConsent;

    d_2(boolean underAgeOfConsent) {
        this.underAgeOfConsent = underAgeOfConsent;
    }

    public static class a_2 {
        private boolean underAgeOfConsent;

        public a_2 b(boolean underAgeOfConsent) {
            this.underAgeOfConsent = underAgeOfConsent;
            return this;
        }

        public d_2 a() {
            return new d_2(underAgeOfConsent);
        }
    }
}
