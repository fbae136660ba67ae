// Stand-in for Firebase's push message: the data pairs of a bundle, and its notification part under the gcm.n. keys.
package com.google.firebase.messaging;

import android.os.Bundle;

import java.util.HashMap;
import java.util.Map;

public class RemoteMessage {
    private final Map<String, String> data = new HashMap<>();
    private final Notification notification;

    public RemoteMessage(Bundle bundle) {
        for (String key : bundle.keySet()) {
            Object value = bundle.get(key);
            // Unlike the real class, the keys from, message_type and collapse_key stay in the data
            // here.
            if (value instanceof String && !key.startsWith("gcm.") && !key.startsWith("google.")) {
                data.put(key, (String) value);
            }
        }
        String title = bundle.getString("gcm.n.title");
        String body = bundle.getString("gcm.n.body");
        notification = title != null || body != null ? new Notification(title, body) : null;
    }

    public Map<String, String> getData() {
        return data;
    }

    public Notification getNotification() {
        return notification;
    }

    @Override
    public String toString() {
        return "RemoteMessage" + data;
    }

    public static class Notification {
        private final String title;
        private final String body;

        Notification(String title, String body) {
            this.title = title;
            this.body = body;
        }

        public String getTitle() {
            return title;
        }

        public String getBody() {
            return body;
        }
    }
}
