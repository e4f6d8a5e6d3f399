/*
 * Stand-in for Google Play services' task: not the real library. It is complete when made, and
 * successful when it has a result.
 */
package com.google.android.gms.tasks;

import android.app.Activity;

public class Task<T> {

    private final T result;

    public Task(T result) {
        this.result = result;
    }

    public boolean isSuccessful() {
        return result != null;
    }

    public Task<T> addOnCompleteListener(Activity activity, OnCompleteListener<T> listener) {
        // Runs the listener at once, not posted later as Play services does.
        listener.onComplete(this);
        return this;
    }
}
