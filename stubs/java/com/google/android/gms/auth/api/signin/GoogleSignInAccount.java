// Stand-in for Google Play services sign-in (play-services-auth 8.4 API shape), which is not on
// Maven Central. Plain: sign-in succeeds only when the host has set up an account with
// GoogleSignInAccount.setDeviceAccount(...); with none, it fails as on a device with no account.
package com.google.android.gms.auth.api.signin;

public class GoogleSignInAccount {
	private static GoogleSignInAccount sDeviceAccount;

	private final String mIdToken;
	private final String mEmail;
	private final String mDisplayName;

	GoogleSignInAccount(String idToken, String email, String displayName) {
		mIdToken = idToken;
		mEmail = email;
		mDisplayName = displayName;
	}

	/** Host set-up: puts a Google account on the "device" (the stand-in's only account). */
	public static synchronized void setDeviceAccount(String idToken, String email, String displayName) {
		sDeviceAccount = new GoogleSignInAccount(idToken, email, displayName);
	}

	/** Host set-up: removes the account, so sign-in fails again. */
	public static synchronized void clearDeviceAccount() {
		sDeviceAccount = null;
	}

	static synchronized GoogleSignInAccount getDeviceAccount() {
		return sDeviceAccount;
	}

	public String getIdToken() {
		return mIdToken;
	}

	public String getEmail() {
		return mEmail;
	}

	public String getDisplayName() {
		return mDisplayName;
	}
}
