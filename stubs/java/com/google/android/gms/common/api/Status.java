// Stand-in for Google Play services (play-services-base 8.4 API shape), which is not on Maven
// Central: only the members the app calls, for the plain sign-in stand-in.
package com.google.android.gms.common.api;

public final class Status implements Result {
	public static final int SUCCESS_CODE = 0;
	private final int mStatusCode;

	public Status(int statusCode) {
		mStatusCode = statusCode;
	}

	public int getStatusCode() {
		return mStatusCode;
	}

	public boolean isSuccess() {
		return mStatusCode <= SUCCESS_CODE;
	}

	@Override
	public Status getStatus() {
		return this;
	}
}
