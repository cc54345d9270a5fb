// Stand-in for Google Play services sign-in (play-services-auth 8.4 API shape), which is not on
// Maven Central. Plain: sign-in succeeds only when the host has set up an account with
// GoogleSignInAccount.setDeviceAccount(...); with none, it fails as on a device with no account.
package com.google.android.gms.auth.api.signin;

public final class GoogleSignInStatusCodes {
	public static final int SIGN_IN_CANCELLED = 12501;

	private GoogleSignInStatusCodes() {
	}
}
