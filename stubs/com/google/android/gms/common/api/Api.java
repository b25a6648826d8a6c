/* Stand-in for Google Play services (not served; needs the Play services app): an API a client can use. */
package com.google.android.gms.common.api;

public final class Api {
}
