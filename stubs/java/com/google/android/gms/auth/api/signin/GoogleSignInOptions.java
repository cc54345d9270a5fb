// Stand-in for Google Play services sign-in (play-services-auth 8.4 API shape), which is not on
// Maven Central. Plain: sign-in succeeds only when the host has set up an account with
// GoogleSignInAccount.setDeviceAccount(...); with none, it fails as on a device with no account.
package com.google.android.gms.auth.api.signin;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.Scope;

import java.util.ArrayList;
import java.util.List;

public class GoogleSignInOptions implements Api.ApiOptions.HasOptions {
	public static final GoogleSignInOptions DEFAULT_SIGN_IN = new Builder().requestId().requestProfile().build();

	private final List<Scope> mScopes;

	GoogleSignInOptions(List<Scope> scopes) {
		mScopes = scopes;
	}

	public Scope[] getScopeArray() {
		return mScopes.toArray(new Scope[mScopes.size()]);
	}

	public static final class Builder {
		private final List<Scope> mScopes = new ArrayList<Scope>();

		Builder() {
		}

		public Builder(GoogleSignInOptions options) {
			mScopes.addAll(options.mScopes);
		}

		private Builder add(String scope) {
			Scope s = new Scope(scope);
			if (!mScopes.contains(s)) mScopes.add(s);
			return this;
		}

		public Builder requestId() {
			return add("openid");
		}

		public Builder requestProfile() {
			return add("profile");
		}

		public Builder requestEmail() {
			return add("email");
		}

		public Builder requestIdToken(String serverClientId) {
			// serverClientId is ignored and unchecked; the library keeps it and rejects an empty
			// one.
			return requestId();
		}

		public GoogleSignInOptions build() {
			return new GoogleSignInOptions(new ArrayList<Scope>(mScopes));
		}
	}
}
