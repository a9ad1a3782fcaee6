// Stand-in for com.google.firebase.messaging.RemoteMessage (Firebase Cloud Messaging, not served
// here). Like the library's, it is read from the bundle of a received intent: keys "gcm.n.*" make
// its notification when "gcm.n.e" is "1", and keys outside "google." and "gcm." are its data.
// Shrunk names as the code calls them: j() is getData, m() getNotification; on the notification,
// a() is getBody, b() getChannelId, d() getTitle; on the Builder, b() is build.
package com.google.firebase.messaging;

import android.os.Bundle;

import java.util.HashMap;
import java.util.Map;

public class RemoteMessage {
    private final Bundle bundle;

    public RemoteMessage(Bundle bundle) {
        this.bundle = bundle;
    }

    public Map<String, String> j() {
        Map<String, String> data = new HashMap<>();
        for (String key : bundle.keySet()) {
            Object value = bundle.get(key);
            if (value instanceof String && !key.startsWith("google.") && !key.startsWith("gcm.")
                    && !key.equals("from") && !key.equals("message_type") && !key.equals("collapse_key")) {
                data.put(key, (String) value);
            }
        }
        return data;
    }

    public a_2 m() {
        // Only the "gcm.n." keys are read; the library also accepts the older "gcm.notification."
        // prefix for the same fields.
        return "1".equals(bundle.getString("gcm.n.e")) ? new a_2(bundle) : null;
    }

    public static class a_2 {
        private final String title;
        private final String body;
        private final String channelId;

        a_2(Bundle bundle) {
            title = bundle.getString("gcm.n.title");
            body = bundle.getString("gcm.n.body");
            channelId = bundle.getString("gcm.n.android_channel_id");
        }

        public String a() {
            return body;
        }

        public String b() {
            return channelId;
        }

        public String d() {
            return title;
        }
    }

    public static class Builder {
        private final Bundle bundle = new Bundle();

        public Builder(String to) {
            // An empty or null address is taken here; the library's Builder throws
            // IllegalArgumentException for it.
            bundle.putString("google.to", to);
        }

        public Builder addData(String key, String value) {
            bundle.putString(key, value);
            return this;
        }

        public RemoteMessage b() {
            return new RemoteMessage(new Bundle(bundle));
        }
    }
}
