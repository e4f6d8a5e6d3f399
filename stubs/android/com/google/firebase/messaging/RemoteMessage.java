/*
 * Stand-in for Firebase Cloud Messaging's message (see FirebaseMessagingService): not the real
 * library. It carries the data map that it is given.
 */
package com.google.firebase.messaging;

import java.util.Map;

public class RemoteMessage {

    private final Map<String, String> data;

    public RemoteMessage(Map<String, String> data) {
        this.data = data;
    }

    public Map<String, String> getData() {
        return data;
    }
}
