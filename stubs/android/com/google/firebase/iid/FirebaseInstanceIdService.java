/*
 * Stand-in for Firebase Instance ID's service (see FirebaseInstanceId): not the real library. The
 * push service calls onTokenRefresh; none runs here, so only a test's own call does.
 */
package com.google.firebase.iid;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseInstanceIdService extends Service {

    public void onTokenRefresh() {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
