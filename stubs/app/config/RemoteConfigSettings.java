// Stand-in for Firebase Remote Config's FirebaseRemoteConfigSettings (not served here), under the
// name the code uses: the minimum interval between fetches.
package app.config;

public class RemoteConfigSettings {
    private final long fetchIntervalSeconds;

    RemoteConfigSettings(long fetchIntervalSeconds) {
        this.fetchIntervalSeconds = fetchIntervalSeconds;
    }

    public static class Builder {
        private long fetchIntervalSeconds = 12 * 60 * 60;

        public Builder setFetchIntervalSeconds(long seconds) {
            // Any value is kept here, negatives too; the library's builder throws
            // IllegalArgumentException for a negative interval.
            this.fetchIntervalSeconds = seconds;
            return this;
        }

        public RemoteConfigSettings build() {
            return new RemoteConfigSettings(fetchIntervalSeconds);
        }
    }
}
