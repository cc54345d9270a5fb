// Stand-in for Google Play services sign-in (play-services-auth 8.4 API shape), which is not on
// Maven Central. Plain: sign-in succeeds only when the host has set up an account with
// GoogleSignInAccount.setDeviceAccount(...); with none, it fails as on a device with no account.
package com.google.android.gms.auth.api.signin;

import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.Status;

public class GoogleSignInResult implements Result {
	private final GoogleSignInAccount mAccount;
	private final Status mStatus;

	public GoogleSignInResult(GoogleSignInAccount account, Status status) {
		mAccount = account;
		mStatus = status;
	}

	@Override
	public Status getStatus() {
		return mStatus;
	}

	public boolean isSuccess() {
		return mStatus.isSuccess();
	}

	public GoogleSignInAccount getSignInAccount() {
		return mAccount;
	}
}
