// Stand-in for Google Play services sign-in (play-services-auth 8.4 API shape), which is not on
// Maven Central. Plain: sign-in succeeds only when the host has set up an account with
// GoogleSignInAccount.setDeviceAccount(...); with none, it fails as on a device with no account.
package com.google.android.gms.auth.api.signin;

public class GoogleSignInAccount {
	private static GoogleSignInAccount sDeviceAccount;

	private final String mIdToken;

	GoogleSignInAccount(String idToken) {
		mIdToken = idToken;
	}

	/** Host set-up: puts a Google account on the "device" (the stand-in's only account). */
	public static synchronized void setDeviceAccount(String idToken) {
		sDeviceAccount = new GoogleSignInAccount(idToken);
	}

	/** Host set-up: removes the account, so sign-in fails again. */
	public static synchronized void clearDeviceAccount() {
		sDeviceAccount = null;
	}

	static synchronized GoogleSignInAccount getDeviceAccount() {
		return sDeviceAccount;
	}

	/**
	 * Returns the token whatever was requested; the library gives null unless requestIdToken was
	 * used.
	 */
	public String getIdToken() {
		return mIdToken;
	}
}
