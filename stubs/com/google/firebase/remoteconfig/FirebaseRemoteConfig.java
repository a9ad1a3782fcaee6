// Stand-in for com.google.firebase.remoteconfig.FirebaseRemoteConfig (Firebase, not served here).
// There is no Remote Config server here: i() (fetchAndActivate) gives a task that fails, as the
// library's does offline; getString and getLong give the library's static defaults ("" and 0).
// p is setConfigSettingsAsync, r setDefaultsAsync.
package com.google.firebase.remoteconfig;

import java.io.IOException;

import app.config.RemoteConfigSettings;
import app.tasks.Task;
import app.tasks.TaskCompletionSource;

public class FirebaseRemoteConfig {
    private static final FirebaseRemoteConfig INSTANCE = new FirebaseRemoteConfig();

    private FirebaseRemoteConfig() {
    }

    public static FirebaseRemoteConfig getInstance() {
        return INSTANCE;
    }

    /** Nothing is fetched here, so the fetch interval has nothing to pace. */
    public void p(RemoteConfigSettings settings) {
    }

    /** Values are never fetched here, so getString and getLong keep the library's defaults. */
    public void r(int defaultsResourceId) {
    }

    public Task i() {
        TaskCompletionSource source = new TaskCompletionSource();
        source.setException(new IOException("No Remote Config server here."));
        return source.getTask();
    }

    public String getString(String key) {
        // Defaults given through r never show here; the library returns them for keys that have no
        // fetched value.
        return "";
    }

    public long getLong(String key) {
        return 0L;
    }
}
