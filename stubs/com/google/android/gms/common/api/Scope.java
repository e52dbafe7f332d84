// Stand-in for Google Play services' OAuth scope: the address of the access a GoogleApiClient asks for.
package com.google.android.gms.common.api;

public final class Scope {

	private final String scopeUri;

	public Scope(String scopeUri) {
		this.scopeUri = scopeUri;
	}
}
