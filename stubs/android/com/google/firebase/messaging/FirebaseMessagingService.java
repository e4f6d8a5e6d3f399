/*
 * Stand-in for Firebase Cloud Messaging's service, a push service that is not served here: not the
 * real library. The push service delivers messages to onMessageReceived; none runs here, so only a
 * test's own call does.
 */
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseMessagingService extends Service {

    public void onMessageReceived(RemoteMessage remoteMessage) {
    }

    public void onDeletedMessages() {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
