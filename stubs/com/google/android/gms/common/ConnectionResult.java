/* Stand-in for Google Play services (not served; needs the Play services app): why a connection failed. */
package com.google.android.gms.common;

public final class ConnectionResult {
}
