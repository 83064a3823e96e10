// Stand-in for Firebase Cloud Messaging (com.google.firebase:firebase-messaging), which needs
// Google's servers: a push message read from the extras of its delivery Intent. Notification
// fields use the keys "gcm.n.title", "gcm.n.body" and "gcm.n.click_action"; every other key not
// starting with "google." or "gcm." (and not from, message_type, collapse_key) is data.
package com.google.firebase.messaging;

import android.os.Bundle;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class RemoteMessage {

    public static class Notification {

        private final String title;
        private final String body;
        private final String clickAction;

        Notification(Bundle bundle) {
            title = bundle.getString("gcm.n.title");
            body = bundle.getString("gcm.n.body");
            clickAction = bundle.getString("gcm.n.click_action");
        }

        public String getTitle() {
            return title;
        }

        public String getBody() {
            return body;
        }

        public String getClickAction() {
            return clickAction;
        }
    }

    private final Map<String, String> data;
    private final Notification notification;

    @SuppressWarnings("deprecation") // Bundle.get(String): values of any type are looked at
    public RemoteMessage(Bundle bundle) {
        Map<String, String> values = new HashMap<>();
        boolean hasNotification = false;
        for (String key : bundle.keySet()) {
            if (key.startsWith("gcm.n.")) {
                hasNotification = true;
            }
            Object value = bundle.get(key);
            if (value instanceof String && !key.startsWith("google.") && !key.startsWith("gcm.")
                    && !key.equals("from") && !key.equals("message_type")
                    && !key.equals("collapse_key")) {
                values.put(key, (String) value);
            }
        }
        data = Collections.unmodifiableMap(values);
        notification = hasNotification ? new Notification(bundle) : null;
    }

    /** The data payload (never null). */
    public Map<String, String> getData() {
        return data;
    }

    /** The notification part, or null when the message has no "gcm.n." key. */
    public Notification getNotification() {
        return notification;
    }
}
