// Stand-in for Google Play services (play-services-base 8.4 API shape), which is not on Maven
// Central: only the members the app calls, for the plain sign-in stand-in.
package com.google.android.gms.common;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.google.android.gms.common.api.Scope;

/** The Google sign-in button: a frame with the words "Sign in" on it; clicks go to the frame. */
public final class SignInButton extends FrameLayout {
	public static final int SIZE_STANDARD = 0;

	private final TextView mLabel;

	public SignInButton(Context context) {
		this(context, null);
	}

	public SignInButton(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public SignInButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		setClickable(true);
		mLabel = new TextView(context);
		// Fixed English text; the library's button draws Google's branded, localized label.
		mLabel.setText("Sign in");
		mLabel.setGravity(Gravity.CENTER);
		mLabel.setPadding(24, 12, 24, 12);
		addView(mLabel, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
	}

	// The size and scopes change nothing on the stand-in's plain button.
	public void setSize(int buttonSize) {
	}

	public void setScopes(Scope[] scopes) {
	}
}
