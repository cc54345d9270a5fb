// Stand-in for Google Play services sign-in (play-services-auth 8.4 API shape), which is not on
// Maven Central. Plain: sign-in succeeds only when the host has set up an account with
// GoogleSignInAccount.setDeviceAccount(...); with none, it fails as on a device with no account.
package com.google.android.gms.auth.api.signin;

import android.content.Intent;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;

public interface GoogleSignInApi {
	String ACTION_SIGN_IN = "com.google.android.gms.auth.GOOGLE_SIGN_IN";

	Intent getSignInIntent(GoogleApiClient client);

	GoogleSignInResult getSignInResultFromIntent(Intent data);

	PendingResult<Status> signOut(GoogleApiClient client);

	PendingResult<Status> revokeAccess(GoogleApiClient client);

	/** The stand-in's implementation, held by Auth.GoogleSignInApi. */
	final class Impl implements GoogleSignInApi {
		@Override
		public Intent getSignInIntent(GoogleApiClient client) {
			return new Intent(ACTION_SIGN_IN);
		}

		@Override
		public GoogleSignInResult getSignInResultFromIntent(Intent data) {
			// Ignores data and its result code; the library instead reads the sign-in result
			// carried by the intent.
			GoogleSignInAccount account = GoogleSignInAccount.getDeviceAccount();
			if (account == null) {
				// no account on the device: the sign-in ends without one, as when the user cancels
				return new GoogleSignInResult(null, new Status(GoogleSignInStatusCodes.SIGN_IN_CANCELLED));
			}
			return new GoogleSignInResult(account, new Status(Status.SUCCESS_CODE));
		}

		@Override
		public PendingResult<Status> signOut(GoogleApiClient client) {
			return new PendingResult<Status>(new Status(Status.SUCCESS_CODE));
		}

		@Override
		public PendingResult<Status> revokeAccess(GoogleApiClient client) {
			return new PendingResult<Status>(new Status(Status.SUCCESS_CODE));
		}
	}
}
