// Stand-in for Google Play services (play-services-base 8.4 API shape), which is not on Maven
// Central: only the members the app calls, for the plain sign-in stand-in.
package com.google.android.gms.common.api;

public final class Scope {
	private final String mScopeUri;

	public Scope(String scopeUri) {
		mScopeUri = scopeUri;
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof Scope && mScopeUri.equals(((Scope) o).mScopeUri);
	}

	@Override
	public int hashCode() {
		return mScopeUri.hashCode();
	}
}
