// Stand-in for Google Play services (play-services-base 8.4 API shape), which is not on Maven
// Central: only the members the app calls, for the plain sign-in stand-in.
package com.google.android.gms.common.api;

/** A result that is already there: the callback gets it at once. */
public class PendingResult<R extends Result> {
	private final R mResult;

	public PendingResult(R result) {
		mResult = result;
	}

	public void setResultCallback(ResultCallback<? super R> callback) {
		// Calls back at once on the calling thread; the library delivers the result on the main
		// thread.
		callback.onResult(mResult);
	}
}
