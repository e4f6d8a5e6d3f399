package com.dalvoza.dictionary.service;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;
import com.dalvoza.dictionary.thread.FirebaseTokenRefresh;

public class MyFirebaseInstanceIdService extends FirebaseInstanceIdService {

    private static final String TAG = "MyFirebaseIIDService";

    @Override
    public void onTokenRefresh() {

        // Get updated InstanceID token.
        FirebaseInstanceId.getInstance().getToken();
        FirebaseTokenRefresh firebaseTokenRefresh=new FirebaseTokenRefresh(false);
        firebaseTokenRefresh.start();
    }
}
