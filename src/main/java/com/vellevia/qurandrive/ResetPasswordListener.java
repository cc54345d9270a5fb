package com.vellevia.qurandrive;

import android.content.Context;

/**
 * The "forgot your password" button of the login dialogs: opens the registration server's
 * password reset page in a browser.
 */
class ResetPasswordListener extends OpenLinkListener {
	static final String RESET_PASSWORD_URL = "https://www.registration-server.example/resetpass.php";
	ResetPasswordListener(MyApplication app, Context ctx) {
		// Any context works: OpenLinkListener adds FLAG_ACTIVITY_NEW_TASK when ctx is not an
		// Activity.
		super(RESET_PASSWORD_URL, ctx);
	}

}
