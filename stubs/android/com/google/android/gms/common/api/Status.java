/*
 * Stand-in for Google Play services' status of a call (see Auth): not the real library.
 */
package com.google.android.gms.common.api;

public class Status {

    private final String status;

    public Status(String status) {
        this.status = status;
    }

    @Override
    public String toString() {
        return "Status{" + status + "}";
    }
}
