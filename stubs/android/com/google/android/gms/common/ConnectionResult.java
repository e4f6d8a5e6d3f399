/*
 * Stand-in for Google Play services' failed connection (see Auth): not the real library.
 */
package com.google.android.gms.common;

public class ConnectionResult {
}
