// Stand-in for Google Play services (play-services-base 8.4 API shape), which is not on Maven
// Central: only the members the app calls, for the plain sign-in stand-in.
package com.google.android.gms.common.api;

public final class Api<O extends Api.ApiOptions> {
	public interface ApiOptions {
		interface HasOptions extends ApiOptions {
		}
	}
}
