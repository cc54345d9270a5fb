// Stand-in for Google Play services sign-in (play-services-auth 8.4 API shape), which is not on
// Maven Central. Plain: sign-in succeeds only when the host has set up an account with
// GoogleSignInAccount.setDeviceAccount(...); with none, it fails as on a device with no account.
package com.google.android.gms.auth.api;

import com.google.android.gms.auth.api.signin.GoogleSignInApi;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.Api;

public final class Auth {
	public static final Api<GoogleSignInOptions> GOOGLE_SIGN_IN_API = new Api<GoogleSignInOptions>();
	public static final GoogleSignInApi GoogleSignInApi = new GoogleSignInApi.Impl();

	private Auth() {
	}
}
