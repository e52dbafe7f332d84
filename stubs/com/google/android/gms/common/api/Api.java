// Stand-in for Google Play services' API token: names an API a GoogleApiClient is built for.
package com.google.android.gms.common.api;

public final class Api {
}
